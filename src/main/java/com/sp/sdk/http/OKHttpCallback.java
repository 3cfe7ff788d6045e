/*
 * Adapts OkHttp's Callback to two abstract methods. A successful body is optionally AES-decrypted
 * with ParamsGenerate's key, parsed with Gson into the subclass's type argument, and passed with
 * the raw text to onSuccess. Errors become exceptions whose message is a JSON string with a
 * negative status, passed to onFailure(Exception). When the stored context is an Activity, both
 * callbacks are posted to its UI thread; otherwise they run on OkHttp's callback thread.
 */
package com.sp.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.MainLoadingDialog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * OKHttp回调抽象类(主线程操作)
 *
 * @param <T> 直接传递实体对象
 */
public abstract class OKHttpCallback<T> implements Callback {

    /**
     * Taken from MasterAPI's activity, not from setContext's argument; while null, callbacks stay
     * on the network thread and tip returns an empty string.
     */
    private Context mContext;
    private boolean isEncrypt = false;
    private String mLodingTip;
    private MainLoadingDialog mLoadingDialog;

    public OKHttpCallback() {
        this.mLodingTip = "";
    }

    public OKHttpCallback(String lodingTip) {
        this.mLodingTip = lodingTip;
    }

    /**
     * The argument is used only to build the dialog; if that fails, mLoadingDialog stays null and
     * show and dismiss are skipped.
     */
    public void setContext(Context context) {
        mContext = MasterAPI.getInstance().getActivity();
        try {
            mLoadingDialog = new MainLoadingDialog(context, mLodingTip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIsEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }


    protected void startLodingView() {
        // An empty tip, as with the no-arg constructor, means the dialog is never shown.
        if (mLoadingDialog != null && !TextUtils.isEmpty(mLodingTip)) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // Transport errors pass the raw IOException to the subclass; the no_network toast is added
        // only on the Activity path, when getAPNType returns -1.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                    if (XNetworkUtil.getAPNType(mContext) == -1) {
                        ToastUtils.toastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "no_network")));
                    }
                }
            });
        } else {
            this.onFailure(e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        responseHandler(response);
    }

    /**
     * Statuses passed to failure: -5 empty body, -6 non-2xx response, -7 JSON parse error, -8
     * IOException while reading.
     */
    private void responseHandler(final Response response) {
        try {
            Activity activity = null;
            if (mContext != null && mContext instanceof Activity) {
                activity = (Activity) mContext;
            }
            if (response.isSuccessful()) {
                Class actualTypeClass = null;
                try {
                    // For an anonymous subclass such as new OKHttpCallback<User>(){} this yields
                    // User.class; a generic argument like List<User> throws, is caught, and leaves
                    // datas null.
                    actualTypeClass = getActualTypeClass(getClass());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reads the whole body at once; an IOException here becomes status -8.
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    if (isEncrypt) {
                        // Encrypted replies are a JSON array holding the ciphertext at index 0 and
                        // the IV at index 1; a non-array body throws JSONException and becomes
                        // status -7.
                        JSONArray array = new JSONArray(result);
                        String data = array.optString(0);
                        String iv = array.optString(1);
                        result = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), iv, data);
                    }
                    if (activity != null) {
                        // Final copies let the anonymous Runnable capture these values.
                        final Class finalActualTypeClass = actualTypeClass;
                        final String finalResult = result;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalActualTypeClass != null) {
                                    try {
                                        Gson gson = new Gson();
                                        // A JsonSyntaxException still calls onSuccess, with null
                                        // datas, so the subclass always gets the raw text.
                                        T t = (T) gson.fromJson(finalResult, finalActualTypeClass);
                                        onSuccess(finalResult, t);
                                    } catch (JsonSyntaxException e) {
                                        onSuccess(finalResult, null);
                                    }
                                } else {
                                    onSuccess(finalResult, null);
                                }
                            }
                        });
                    } else {
                        if (actualTypeClass != null) {
                            try {
                                Gson gson = new Gson();
                                T t = (T) gson.fromJson(result, actualTypeClass);
                                onSuccess(result, t);
                            } catch (JsonSyntaxException e) {
                                onSuccess(result, null);
                            }
                        } else {
                            onSuccess(result, null);
                        }
                    }
                } else {
                    failure(new Exception("{\"status\":" + -5 + ",\"msg\":\"" + tip("sp_server_no_result") + "\"}"));
                }
            } else {
                // The body is not read on this path, so it is closed here to release the
                // connection.
                response.close();
                // For example, HTTP 404 Not Found produces {"status":-6,"msg":"ERROR_CODE: 404
                // Not Found"}.
                failure(new Exception("{\"status\":" + -6 + ",\"msg\":\"ERROR_CODE: " + response.code() + "    " + response.message() + "\"}"));
            }
        } catch (IOException e) {
            failure(new Exception("{\"status\":" + -8 + ",\"msg\":\"" + e.getMessage() + "\"}"));
        } catch (JSONException e) {
            e.printStackTrace();
            failure(new Exception("{\"status\":" + -7 + ",\"msg\":\"" + tip("sp_server_result_error") + "\"}"));
        }
    }

    /**
     * 失败回调, 有Activity时在主线程执行
     */
    private void failure(final Exception e) {
        // instanceof is false for null, so a missing context falls through to the direct call.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
        } else {
            onFailure(e);
        }
    }

    /**
     * 提示文字, 无上下文时为空
     */
    private String tip(String name) {
        // Looks up a string resource by name through XResourceUtil.
        return mContext == null ? "" : mContext.getString(XResourceUtil.getStringId(mContext, name));
    }

    public abstract void onSuccess(String jsonStr, T datas);

    public abstract void onFailure(Exception e);

    /**
     * 自动从类声明中解析出Class
     *
     * @param clazz
     * @return
     */
    public static Class<?> getActualTypeClass(Class<?> clazz) {
        // The runtime class must directly extend OKHttpCallback with a concrete type argument; a
        // raw subclass yields a plain Class, and the cast throws ClassCastException.
        Type type = clazz.getGenericSuperclass();
        return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
