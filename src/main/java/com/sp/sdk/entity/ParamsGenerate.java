/*
 * Collects the device and game fields common to every request into data, and lets callers add more
 * through the put overloads. getHttpParams then nests data with the uri under a _POST or _GET key
 * and AES-encrypts it with a fresh IV. It keeps that IV in a field so getPrefixURL can append it,
 * so getPrefixURL must be called after getHttpParams on the same instance. getCommonParams fills
 * the same fields into a separate OkHttpParams and leaves data untouched.
 */
package com.sp.sdk.entity;

import android.content.Context;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XMD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共参数接口
 */
public class ParamsGenerate {

    /**
     * Also read through getEncryptKey by OKHttpCallback to decrypt responses; being public and
     * non-final, reassigning it changes both directions at once.
     */
    public static String ENCRYPT_KEY = "1234567890123456";
    /**
     * Marker written between the URL and the IV in getPrefixURL.
     */
    private static final String PREFIX = "1";
    private JSONObject data;
    /**
     * Stays empty until getHttpParams runs, then holds the IV of the latest encryption.
     */
    private String iv = "";

    /**
     * Only POST is tested in getHttpParams; any other int selects the _GET key.
     */
    public class RequestType {
        public final static int GET = 0;
        public final static int POST = 1;
    }

    public static String getEncryptKey() {
        return ENCRYPT_KEY;
    }

    /**
     * 初始化post方式所需参数
     */
    public ParamsGenerate(Context context) {
        initParamsGenerate(context, true);
    }

    /**
     * 请求参数生成
     *
     * @param context
     * @param isPost
     */
    public ParamsGenerate(Context context, boolean isPost) {
        initParamsGenerate(context, isPost);
    }

    /**
     * data is replaced on each call, so fields added earlier through put are discarded. An
     * exception, such as a null config map before MainSDK.init, is printed and stops filling,
     * leaving only the fields already added.
     */
    public void initParamsGenerate(Context context, boolean isPost) {
        data = new JSONObject();

        try {
            String sdk_version = MainSDK.getSdkBaseConfig().get("SDK_VERSION");
            if (isPost) {
                // The json flag is added only for POST requests.
                this.put("json", "1");   //是否json方式提交
            }
            this.put("sdk_ver", sdk_version);
            this.put("platform", "3");
            this.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
            this.put("device_imei", XDeviceManager.getInstance().getUuid(context));
            this.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
            this.put("device_model", XDevicesUtil.getPhoneModel());
            this.put("device_os", "Android " + XDevicesUtil.getSysVersion());
            this.put("device_isp", String.valueOf(XDevicesUtil.getCarrierType(context)));
            this.put("app_pack", context.getPackageName());
            this.put("device_cpuinfo", XDevicesUtil.getCpuName());
            this.put("device_network", XDevicesUtil.buildNetworkState(context));
            // lang is added only here; getCommonParams does not include it.
            this.put("lang",XDevicesUtil.getLang(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context
     * @param isPost  组装请求参数
     * @return
     */
    public OkHttpParams getCommonParams(Context context, boolean isPost) {
        // Built independently of data; an exception part-way returns the params filled so far.
        OkHttpParams commonParams = new OkHttpParams();
        try {
            String sdk_version = MainSDK.getSdkBaseConfig().get("SDK_VERSION");
            if (isPost) {
                commonParams.put("json", "1");   //是否json方式提交
            }
            commonParams.put("sdk_ver", sdk_version);
            commonParams.put("platform", "3");
            commonParams.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
            commonParams.put("device_imei", XDeviceManager.getInstance().getUuid(context));
            commonParams.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
            commonParams.put("device_model", XDevicesUtil.getPhoneModel());
            commonParams.put("device_os", "Android " + XDevicesUtil.getSysVersion());
            commonParams.put("device_isp", String.valueOf(XDevicesUtil.getCarrierType(context)));
            commonParams.put("app_pack", context.getPackageName());
            commonParams.put("device_cpuinfo", XDevicesUtil.getCpuName());
            commonParams.put("device_network", XDevicesUtil.buildNetworkState(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonParams;
    }

    /**
     * 将post方式提交的参数json格式化，同时拼接method和uri
     *
     * @param uri
     * @param method
     * @return
     */
    public String getHttpParams(String uri, int method) {
        String result = "";
        try {
            JSONObject root = new JSONObject();
            root.put("uri", uri);   //对应 method uri
            // The data object is nested as it stands now; fields put after this call are not in
            // the encrypted string.
            root.put(method == RequestType.POST ? "_POST" : "_GET", data);//对应  method METHOD  参数列表

            //截取16位作为向量iv
            iv = XMD5.getMD5(String.valueOf(System.currentTimeMillis())).substring(0, 16);
            LogUtil.e("SPSDK okhttp===请求参数：\n" + root.toString());
            // On any exception the method returns an empty string, and iv may already have been
            // updated.
            result = AESEncryptor.encrypt(ENCRYPT_KEY, iv, root.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拼接url添加加密首标示
     *
     * @param url
     * @return
     */
    public String getPrefixURL(String url) {
        // For url "api/login" this gives "api/login1" followed by the 16 IV characters; before
        // getHttpParams only the "1" is appended.
        return url + PREFIX + iv;
    }

    /**
     * In every put overload a JSONException is printed and the field is simply not added.
     */
    public void put(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, int value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, boolean value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject rejects NaN and infinite doubles with JSONException, so such values are dropped.
     */
    public void put(String key, double value) {
        try {
            data.put(key, value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, long value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With org.json a null value removes any existing mapping for the key instead of storing one.
     */
    public void put(String key, Object o) {
        try {
            data.put(key, o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
