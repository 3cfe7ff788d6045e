/*
 * Wraps the SDK's backend calls: device activation, config fetch, login checks, payment orders,
 * purchase checks, support tickets and reports. Most requests share one shape: a ParamsGenerate
 * gathers fields, getHttpParams turns them and an action constant into one string, and that string
 * is posted as the form field "data" to the URL from getPrefixURL(Constant.BASE_URL). An
 * OKHttpCallback then handles the reply. Results leave in three ways: written into the MasterAPI
 * singleton, saved with XPreferenceUtil, or handed to a caller's callback. thirdPay instead opens
 * a web view with the payload, and active must run before versionUpdate or the download Handler
 * because it stores the Activity they use.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.IapPayCallback;
import com.sp.sdk.core.callback.KFCallback;
import com.sp.sdk.core.callback.KFDetailCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.KFDetailBean;
import com.sp.sdk.entity.KFListBean;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.entity.PushOrderBean;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.MainLoadingDialog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps the Activity set by active, plus the loading dialog and download flag that
 * mHandler updates. Each public request method builds its own parameters and callback, so calls do
 * not share request state.
 */
public class MainModel {
    /**
     * Set only by active. Until active runs it is null, so versionUpdate and the Handler branches
     * that read it depend on that earlier call.
     */
    private Activity mActivity;
    /**
     * Created lazily by the first downloadStart message and then reused. downloadFail hides it and
     * downloadSuccess dismisses it.
     */
    private MainLoadingDialog loadingDialog;
    private MainDialog mUpdateDialog;
    /**
     * True from a downloadStart message until a downloadFail or downloadSuccess message clears it.
     * It is set even when update_switch keeps the loading dialog hidden.
     */
    private boolean isDownloading = false;
    private boolean isUrlOk = false;

    public MainModel() {
        super();
    }

    /**
     * 设备激活
     */
    public void active(Context activity) {
        // The activity kept here is later used by versionUpdate and the download handler, so this
        // must run before them. The cast throws ClassCastException if the
        // context is not an Activity.
        this.mActivity = (Activity) activity;
        // Activation is sent once per install. The "data_active" flag is saved only after a
        // successful reply, so a failed request leaves the flag false and the next call tries
        // again.
        if (XPreferenceUtil.getPreference(mActivity, "data_active", false)) return;
        ParamsGenerate g = new ParamsGenerate(mActivity);
        String dataStr = g.getHttpParams(Constant.DEVICE_ACTIVE, 1);
        OkHttpParams params = new OkHttpParams();
        // The whole encoded payload travels as a single form field named "data". Every OkHttp
        // request in this class repeats this pattern, changing only the action constant and the
        // fields added to ParamsGenerate.
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp
                .getInstance(mActivity)
                .post(url, params, true, new OKHttpCallback() {
                    @Override
                    public void onSuccess(String resultStr, Object obj) {
                        try {
                            // The flag is written inside the success callback. A request that
                            // reaches onFailure therefore never marks the device as active.
                            XPreferenceUtil.savePreference(mActivity, "data_active", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Fetches the SDK config and spreads it into MasterAPI: the game URL, the adult-verify flag,
     * buoy, native and offline status, the login-system file, the full ConfigInfo, version-update
     * checks and logo animation URLs. The steps run in order inside one try, so an exception part
     * way through stops the later steps.
     */
    public void requestConfig(final Context activity) {
        ParamsGenerate g = new ParamsGenerate(activity);
        // The app's version name is sent with the request, alongside the local version code read
        // later for the update check.
        g.put("ver", XDeviceManager.getVersionName(activity));
        String dataStr = g.getHttpParams(Constant.SDK_CONFIG, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp
                .getInstance(activity)
                .post(url, params, true, new OKHttpCallback() {
                    @Override
                    public void onSuccess(String resultStr, Object obj) {
                        try {

                            JSONObject resultJson = new JSONObject(resultStr);
                            // A non-zero status ends the callback at once, leaving every MasterAPI
                            // field and preference from any earlier config as they were.
                            if (resultJson.optInt("status") != 0) return;
                            JSONObject config = resultJson.optJSONObject("config");
                            String loginSwift = config.optString("login_swift");
                            MasterAPI.getInstance().gameurl = config.optString("enter_url");
                            try {
                                // A missing "adult_verify" gives optString an empty string.
                                // parseInt then throws and the flag falls back to 0. For example,
                                // "1" stores 1 and "" stores 0.
                                MasterAPI.getInstance().mIsIdcardVerify = Integer.parseInt(config.optString("adult_verify"));
                            } catch (Exception e) {
                                MasterAPI.getInstance().mIsIdcardVerify = 0;
                            }

                            // loginSys stays 0 when "login_swift" is missing or not a number, and
                            // that 0 is what reaches the login-system file below.
                            int loginSys = 0;
                            try {
                                loginSys = Integer.parseInt(loginSwift);
                            } catch (NumberFormatException e) {

                            }

                            // buoy is only overwritten when the field is present and non-empty.
                            // Otherwise MasterAPI keeps its previous value.
                            if (!TextUtils.isEmpty(config.optString("buoy")))
                                MasterAPI.getInstance().buoy = Integer.parseInt(config.optString("buoy"));
                            // When H5 is supported, the server's "native" value is taken if
                            // present. When it is not supported, nativeStatus is forced to 1
                            // whatever the server sent.
                            if (MasterAPI.getInstance().isSupportH5()) {
                                if (!TextUtils.isEmpty(config.optString("native")))
                                    MasterAPI.getInstance().nativeStatus = Integer.parseInt(config.optString("native"));
                            } else {
                                MasterAPI.getInstance().nativeStatus = 1;
                            }
                            // optInt returns 0 when "channel_offline" is absent.
                            // requestObtainedStatus can later overwrite this same field.
                            MasterAPI.getInstance().obtainedStatus = config.optInt("channel_offline");

                            // The path is built per game id. For a game id of "1001" it becomes
                            // BASE_FILE_PATH + "/sp_1001_login_sys.json".
                            String sysTemPath = FileManagerUtils.BASE_FILE_PATH + "/sp_" + MasterAPI.getInstance().getGameParams().getGameId() + "_login_sys.json";
                            // The file is written only if it does not exist yet, so the first
                            // loginSys value persists and later configs never replace it.
                            // mLoginSys is also set only in this branch, so on later launches it
                            // is not updated from the server here.
                            if (!FileManagerUtils.exists(sysTemPath)) {
                                JSONObject loginSysJson = new JSONObject();
                                loginSysJson.put("status", loginSys);
                                loginSysJson.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                                MasterAPI.getInstance().mLoginSys = loginSys;
                                FileManagerUtils.writeFile(sysTemPath, loginSysJson.toString());
                            }
                            // Gson maps the whole config object to ConfigInfo. Storing it in
                            // MasterAPI lets other code, such as the downloadStart branch reading
                            // getUpdate_switch, use it later.
                            ConfigInfo configInfo = new Gson().fromJson(config.toString(), ConfigInfo.class);
                            MasterAPI.getInstance().setConfigInfo(configInfo);
                            if (configInfo.getVersion_control() != null) {
                                String latestVersion = configInfo.getVersion_control().getLatest_version();
                                try {
                                    // latest_version must be an integer version code, compared
                                    // with the installed code. For example, "12" against a local
                                    // 11 opens the update dialog, "11" does not, and "1.2" throws
                                    // and is only printed.
                                    int lVerCode = Integer.parseInt(latestVersion);
                                    int localVerCode = SDKManagerUtils.getVersionCode(activity);

                                    // versionUpdate builds its dialog from mActivity, not from
                                    // this method's context argument.
                                    if (lVerCode > localVerCode) versionUpdate(configInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The animation settings are handled only when "animation_switch" is
                            // present. The switch value is saved even if the URL checks below
                            // return early.
                            if (!TextUtils.isEmpty(config.optString("animation_switch"))) {
                                int animationSwitch = configInfo.getAnimation_switch();
                                XPreferenceUtil.savePreference(activity, "animation_switch", animationSwitch);
                                int orientationType = activity.getResources().getConfiguration().orientation;
                                // Both URLs must be non-empty before either is considered. Because
                                // this block is last, returning here only skips saving the logo
                                // URL.
                                if (TextUtils.isEmpty(configInfo.getAnimation_landscape()) || TextUtils.isEmpty(configInfo.getAnimation_portrait()))
                                    return;
                                // Both animation URLs must be present, but only the one for the
                                // current orientation is saved, and only if it contains "http".
                                if (orientationType == Configuration.ORIENTATION_LANDSCAPE) {
                                    if (!configInfo.getAnimation_landscape().contains("http"))
                                        return;
                                    XPreferenceUtil.savePreference(activity, "logo_landscape_url", configInfo.getAnimation_landscape());
                                } else {
                                    if (!configInfo.getAnimation_portrait().contains("http"))
                                        return;
                                    XPreferenceUtil.savePreference(activity, "logo_portrait_url", configInfo.getAnimation_portrait());
                                }
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            if (MasterAPI.getInstance().getConfigInfo() == null) {
                                MasterAPI.getInstance().setConfigInfo(new ConfigInfo());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();

                        ((Activity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toastShort(e.getMessage());
                            }
                        });
                    }
                });
    }


    /**
     * Shows the update prompt. In forced mode the "other" (cancel) button is hidden, so confirming
     * is the only choice offered. In optional mode the user can dismiss the dialog with that
     * button.
     */
    private void versionUpdate(ConfigInfo configInfo) {
        final MainDialog updateDialog = new MainDialog(mActivity);
        updateDialog.setCancelIsGone(true);
        // force_update true hides the other button. false shows it, and its listener below
        // dismisses the dialog.
        if (configInfo.getVersion_control().isForce_update()) {
            updateDialog.setOhterIsGone(true);
        } else {
            updateDialog.setOhterIsGone(false);
        }
        updateDialog.setTipText(mActivity.getString(XResourceUtil.getStringId(mActivity,
                "sp_new_version")));
        updateDialog.setConfimText(mActivity
                .getString(XResourceUtil.getStringId(mActivity,
                        "txt_user_comfirm")));
        updateDialog.setOtherText(mActivity
                .getString(XResourceUtil.getStringId(mActivity,
                        "sp_txt_pay_cancel")));
        // Returning true consumes every key except SEARCH, including BACK. The dialog therefore
        // cannot be closed with the back key, and this is what keeps a forced update on screen.
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        // Taps outside the dialog do not close it, which works together with the key listener
        // above.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setOnConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the app-detail page for this app's own package name through
                // launchAppDetail, passing a store package name. The dialog is not dismissed, so
                // it is still showing when the user returns.
                XCommUtil.launchAppDetail(mActivity, mActivity.getPackageName(), "com.android.vending");
            }
        });
        updateDialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        updateDialog.setCancelable(true);
        updateDialog.show();
    }

    /**
     * Message codes switched on by mHandler. They stay final with constant initializers because
     * switch case labels need compile-time constants, and the four values must stay distinct.
     */
    private final int downloadStart = 2;
    private final int downloading = 7;
    private final int downloadSuccess = 0;
    private final int downloadFail = -1;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs MainModel.
     * handleMessage runs on that thread, which must have a Looper when the object is created.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case downloadStart:
                    // Reads update_switch from the ConfigInfo that requestConfig stored in
                    // MasterAPI, so the config must have been loaded before a download starts.
                    int update_switch = MasterAPI.getInstance().getConfigInfo()
                            .getUpdate_switch();
                    // The dialog is created once with the starting text "<downloading>0m/0m".
                    // Later downloading messages replace only the part after the label.
                    if (loadingDialog == null) {
                        loadingDialog = new MainLoadingDialog(
                                mActivity,
                                mActivity
                                        .getString(XResourceUtil
                                                .getStringId(mActivity,
                                                        "sp_downloading"))
                                        + "0m/0m");
                    }
                    // Only update_switch 1 shows the progress dialog. Any other value tracks the
                    // download silently, with isDownloading still set.
                    if (update_switch == 1) {
                        loadingDialog.show();
                    }
                    isDownloading = true;
                    break;
                case downloadFail:
                    if (loadingDialog != null) {
                        // hide keeps the same dialog instance for the next downloadStart. The
                        // success branch uses dismiss instead.
                        loadingDialog.hide();
                    }
                    int apnType = XNetworkUtil.getAPNType(mActivity);
                    // getAPNType returning -1 is treated as no network. Any other value shows the
                    // download-error text with msg.obj in brackets, for example "...[timeout]"
                    // when obj is "timeout".
                    if (apnType == -1) {
                        ToastUtils.toastShort(
                                mActivity,
                                mActivity
                                        .getString(XResourceUtil
                                                .getStringId(mActivity,
                                                        "no_network")));
                    } else {
                        ToastUtils
                                .toastShort(
                                        mActivity,
                                        mActivity.getString(XResourceUtil
                                                .getStringId(mActivity,
                                                        "sp_download_error"))
                                                + "[" + msg.obj + "]");
                    }
                    isDownloading = false;
                    break;
                case downloadSuccess:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    isDownloading = false;
                    break;
                // msg.obj is appended after the downloading label as the progress text, for
                // example "2m/10m", matching the initial "0m/0m" format. Nothing happens if the
                // dialog was never created.
                case downloading:
                    if (loadingDialog != null) {
                        loadingDialog
                                .setLoadingText(mActivity.getString(XResourceUtil
                                        .getStringId(mActivity, "sp_downloading"))
                                        + msg.obj);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the payment fields and hands them to SPWebviewActivity as a JSON body {"data":
     * <payload>} with the URL, instead of posting them through OkHttp. The page loaded in the web
     * view carries out the payment.
     */
    public void thirdPay(Context context, GameData data, String user,
                         String money, String productId, String extrasParams) {
        // Any orientation other than landscape is sent as portrait.
        int screenOrientaionType = context.getResources().getConfiguration().orientation;
        String screenOrientation = "portrait";
        if (screenOrientaionType == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = "landscape";
        }

        ParamsGenerate g = new ParamsGenerate(context, false);
        g.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
        g.put("_sid", data.getServerid());
        g.put("username", user);
        g.put("amount", money);
        g.put("extra", extrasParams);
        g.put("role_name", data.getRoleName());
        g.put("product", productId);
        g.put("sdk", 3);
        g.put("plf", 3);
        // The device UUID, app name and package name identify the calling app to the pay page,
        // together with the game's role and server fields above.
        g.put("device_info", XDeviceManager.getInstance().getUuid(context));
        g.put("mch_app_name", XDeviceManager.getAppName(context));
        g.put("mch_app_id", context.getPackageName());
        g.put("screenOrientation", screenOrientation);
        String dataStr = g.getHttpParams(Constant.PAY_SUBMIT,
                0);
        try {
            final JSONObject obj = new JSONObject();
            obj.put("data", dataStr);
            String url = g.getPrefixURL(Constant.BASE_URL);
            // Any exception while building the JSON or starting the activity is only printed, so
            // the caller gets no signal that the pay page did not open.
            XCommUtil.startWebViewActivity(context, url, obj.toString(),
                    "spsdk", 1, SPWebviewActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget report of a valid user. It reads the username MasterAPI holds, which the
     * login methods here set on success, and the reply is only logged.
     */
    public void validUser(final Context context, final String sessionId, final int valideUserType) {
        ParamsGenerate g = new ParamsGenerate(context);
        g.put("username", MasterAPI.getInstance().getUsername());
        g.put("valid_user_type", valideUserType);
        g.put("_sid", sessionId);
        String dataStr = g.getHttpParams(Constant.VALID_USER,
                1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp
                .getInstance(context)
                .post(url, params, false, new OKHttpCallback() {
                    @Override
                    public void onSuccess(String resultStr, Object obj) {
                        LogUtil.e(Constant.TAG, "发送有效用户数据成功: " + resultStr);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.e(Constant.TAG, "发送有效用户数据失败: " + e.getMessage());
                    }
                });
    }


    /**
     * Asks the server for the payment status and only logs the result. A reply counts as reported
     * when status is 0, amount is at least 1 and result is 1. For example, amount "6.00" with
     * result "1" is logged, while "0.5" is not.
     */
    public void queryPayStatus(Context context) {
        ParamsGenerate g = new ParamsGenerate(context);
        String dataStr = g.getHttpParams(Constant.PAY_STATUS_QUERY,
                1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp
                .getInstance(context)
                .post(url, params, true, new OKHttpCallback() {
                    @Override
                    public void onSuccess(String resultStr, Object obj) {
                        LogUtil.e(Constant.TAG, "支付回调开始上报: " + resultStr);
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int status = jsonObject.optInt("status");
                            if (status == 0) {
                                double payAmount = Double.parseDouble(jsonObject.optString("amount"));
                                if (payAmount >= 1 && Integer.parseInt(jsonObject.optString("result")) == 1) {
                                    LogUtil.e(Constant.TAG, "支付回调已上报: " + resultStr);
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.e(Constant.TAG, "支付回调上报失败: " + e.getMessage());
                    }
                });
    }

    /**
     * Reports entering the game with the server, role and level. Nothing is returned to the
     * caller; both outcomes are only logged.
     */
    public void enterdata(Context context, GameData data, String user) {
        ParamsGenerate g = new ParamsGenerate(context);
        g.put("username", user);
        g.put("_sid", data.getServerid());
        g.put("role", data.getRoleName());
        // A data type of 1 always sends role_level "0" whatever getLevel returns. Any other type
        // sends the real level.
        if (data.getDataType() == 1) {
            g.put("role_level", "0");
        } else {
            g.put("role_level", data.getLevel());
        }
        String dataStr = g.getHttpParams(Constant.ENTER_GAME,
                1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp
                .getInstance(context)
                .post(url, params, true, new OKHttpCallback() {
                    @Override
                    public void onSuccess(String resultStr, Object obj) {
                        LogUtil.e(Constant.TAG, "进入游戏发送成功: " + resultStr);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.e(Constant.TAG, "进入游戏发送失败: " + e.getMessage());
                    }
                });

    }


    /**
     * Queries the channel-obtained switch and, on success, replaces MasterAPI.obtainedStatus, the
     * same field requestConfig sets from "channel_offline". Whichever of the two replies is
     * handled last decides the value.
     */
    public void requestObtainedStatus(Context context, String actionName) {
        ParamsGenerate g = new ParamsGenerate(context);
        g.put("page", "game");
        g.put("postfix", "sdk_android_channel_obtained");
        g.put("name", "sdk_安卓渠道下架切换");
        JSONObject map = new JSONObject();
        try {
            // The action name is wrapped as {"title": actionName} and sent as the "map" field.
            map.put("title", actionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        g.put("map", map);
        String dataStr = g.getHttpParams(Constant.SDK_FILTER_SWITCH,
                0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp
                .getInstance(context)
                .post(url, params, true, new OKHttpCallback() {
                    @Override
                    public void onSuccess(String resultStr, Object obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            JSONArray jsonArray = jsonObject.optJSONArray("items");
                            // Only the first item's ext1 is used. An empty array leaves the status
                            // unchanged, and a missing array or a non-numeric ext1 lands in the
                            // catch and also leaves it unchanged.
                            if (jsonArray.length() > 0) {
                                jsonObject = jsonArray.getJSONObject(0);
                                int ext1 = Integer.parseInt(jsonObject.optString("ext1"));
                                MasterAPI.getInstance().obtainedStatus = ext1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Checks a combined-SDK login with the server. On status 0 it sets the MasterAPI username,
     * saves token, timestamp and login info to preferences, and rewrites the status to 1. On any
     * other result the status becomes 404 and an error broadcast is sent. The callback gets the
     * LoginResult in every case, on the thread that delivered the reply.
     */
    public void verificationLogin(final Context context, final CPParams cpParams, final String open_from, final LoginCallback callBack) {
        ParamsGenerate g = new ParamsGenerate(context);
        g.put("cp", cpParams.getCpName());
        g.put("data", cpParams.getCPData());
        String dataStr = g.getHttpParams(Constant.COMBINE_SDK_LOGIN,
                1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true,
                new OKHttpCallback<LoginResult>() {
                    public void onSuccess(String result,
                                          LoginResult loginResult) {
                        if (loginResult != null && loginResult.getStatus() == 0) {
                            MasterAPI.getInstance().setUsername(loginResult.getUsername());
                            // The raw reply is attached before the Gson serialisation below, so
                            // the saved "loginInfo" includes it.
                            loginResult.setResultStr(result);
                            String token = loginResult.getToken();
                            long timestamp = loginResult.getTimestamp();

                            XPreferenceUtil.savePreference(context, "token", token);
                            // The timestamp is stored as a string. For example, 1700000000 is
                            // saved as "1700000000".
                            XPreferenceUtil.savePreference(context, "timestamp", ""
                                    + timestamp);
                            // Serialised before setStatus(1), so the stored copy keeps the
                            // server's status of 0, not the 1 the callback sees.
                            XPreferenceUtil.savePreference(context, "loginInfo",
                                    new Gson().toJson(loginResult));
                            // Callers see 1 for success and 404 for failure. The server's own 0 is
                            // never passed on.
                            loginResult.setStatus(1);
                            try {
                                JSONObject object = new JSONObject(result);
                                boolean isRegister = object
                                        .optBoolean("is_register");
                                if (isRegister) {
                                    if (open_from.contains("gdt")) {

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("timestamp", timestamp);
                                        jsonObject.put("username",
                                                loginResult.getUsername());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // A null parse result is replaced so the error path can still build a
                            // message, set 404 and invoke the callback.
                            if (loginResult == null) {
                                loginResult = new LoginResult();
                            }
                            // For example, server msg "bad sign" with status 2 becomes "bad
                            // sign[错误码: 2]", which is then logged, stored as msg and broadcast.
                            String errorMessage = loginResult.getMsg() + "[错误码: "
                                    + loginResult.getStatus() + "]";
                            Log.e(Constant.TAG + "_ERROR", errorMessage);
                            loginResult.setMsg(errorMessage);
                            loginResult.setStatus(404);
                            XCommUtil.sendBroadcast(context, errorMessage);
                        }
                        callBack.onResult(loginResult);
                    }

                    // Network or transport failures also yield status 404 with the exception
                    // message. The callback runs before the broadcast.
                    public void onFailure(Exception e) {
                        LoginResult loginResult = new LoginResult();
                        Log.e(Constant.TAG + "_ERROR", e.getMessage());
                        loginResult.setStatus(404);
                        loginResult.setMsg(e.getMessage());
                        callBack.onResult(loginResult);
                        XCommUtil.sendBroadcast(context, e.getMessage());
                    }

                });
    }


    /**
     * Asks the server whether this payment option is switched on. The caller receives 1 only when
     * the reply has status 0 and "bool" true, and 0 otherwise, including on a parse error.
     */
    public void paySys(final Activity activity,
                       final MasterAPI.PaySysResult callBack) {
        ParamsGenerate g = new ParamsGenerate(activity);
        g.put("page", "game");
        g.put("postfix", "sdk_android_pay");
        g.put("name", "sdk_安卓支付");
        g.put("ver", XDeviceManager.getVersionName(activity));
        String dataStr = g.getHttpParams(Constant.SDK_PAY_SWITCH,
                0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true,
                new OKHttpCallback() {
                    // Lives in the callback object created for each call, so concurrent paySys
                    // requests do not share it. It starts at 0 and is only ever raised to 1.
                    private int status = 0;

                    @Override
                    public void onSuccess(String resultStr, Object obj) {
                        try {
                            JSONObject object = new JSONObject(resultStr);
                            int status1 = object.optInt("status");
                            boolean bool = object.optBoolean("bool");
                            if (status1 == 0 && bool) {
                                status = 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(Constant.TAG + "_ERROR",
                                    "错误提示,支付选项解析异常");
                        }
                        // The result is posted with runOnUiThread, so on success callBack.onResult
                        // runs on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onResult(status);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(Constant.TAG + "_ERROR", "支付选项请求失败"
                                + e.getMessage());
                        // On failure the callback gets the untouched 0 directly on the thread that
                        // delivered onFailure, without runOnUiThread.
                        callBack.onResult(status);
                    }
                });
    }

    /**
     * Sends the amount and passes the raw reply string to the callback on the main thread. The
     * reply is not parsed here. On failure the error is only logged and the callback is not
     * invoked.
     */
    public void osPaySys(final Activity activity, final String amont, final MasterAPI.osPaySysCallback callback) {
        ParamsGenerate g = new ParamsGenerate(activity);
        g.put("amount", amont);
        String dataStr = g.getHttpParams(Constant.OS_SDK_PAY_SWITCH,
                1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true,
                new OKHttpCallback() {

                    @Override
                    public void onSuccess(final String resultStr, Object obj) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(resultStr);
                            }
                        });

                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(Constant.TAG + "_ERROR", "支付选项请求失败"
                                + e.getMessage());

                    }
                });
    }


    /**
     * Platform login: copies each CP data key into the request, posts to an action named
     * PLATFORM_SDK_LOGIN plus the CP name, and maps the returned LoginUserInfo into a LoginResult.
     * The preferences and MasterAPI username are updated the same way verificationLogin updates
     * them.
     */
    public void platformLogin(final Context context,
                              final CPParams cpParams, final String open_from,
                              final LoginCallback callBack) {
        ParamsGenerate g = new ParamsGenerate(context);
        try {
            JSONObject cpObj = cpParams.getCPData();
            Iterator<String> it = cpObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                // getString turns non-string values into text, for example 5 becomes "5". A
                // JSONException ends the loop, so keys copied before it are still sent.
                g.put(key, cpObj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The CP name is appended to the action constant. A CP name "abc" gives PLATFORM_SDK_LOGIN
        // + "abc".
        String dataStr = g.getHttpParams(Constant.PLATFORM_SDK_LOGIN
                        + cpParams.getCpName(),
                1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true,
                new OKHttpCallback<LoginUserInfo>() {
                    public void onSuccess(String result,
                                          LoginUserInfo userInfo) {
                        LogUtil.i("SPSDK", String.valueOf(userInfo));
                        LoginResult loginResult = new LoginResult();
                        // Success needs status 0. The token and username come from the nested user
                        // object, while session id, timestamp and msg come from the top level.
                        if (userInfo != null && userInfo.getStatus() == 0) {
                            loginResult.setSession_id(userInfo.getSession_id());
                            loginResult.setTimestamp(userInfo.getTimestamp());
                            loginResult.setToken(userInfo.getUser().getToken());
                            loginResult.setMsg(userInfo.getMsg());
                            loginResult.setUsername(userInfo.getUser().getUsername());
                            String token = userInfo.getUser().getToken();
                            LogUtil.i("SPSDK", userInfo.getUser().getUsername());
                            MasterAPI.getInstance().setUsername(userInfo.getUser().getUsername());
                            long timestamp = userInfo.getTimestamp();
                            XPreferenceUtil.savePreference(context, "token",
                                    token);
                            XPreferenceUtil.savePreference(context,
                                    "timestamp", "" + timestamp);
                            // Saved before setStatus(1), so the stored login info does not carry
                            // the 1 the callback receives.
                            XPreferenceUtil.savePreference(context,
                                    "loginInfo", new Gson().toJson(loginResult));
                            loginResult.setStatus(1);

                            try {
                                JSONObject object = new JSONObject(result);
                                boolean isRegister = object
                                        .optBoolean("is_register");
                                if (isRegister) {
                                    if (open_from.contains("gdt")) {

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("timestamp", timestamp);
                                        jsonObject.put("username",
                                                userInfo.getUser().getUsername());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // With a null userInfo the message reads "null[错误码: 0]", because
                            // string concatenation prints null as "null". The status still becomes
                            // 404.
                            String errorMessage = (userInfo != null ? userInfo.getMsg() : null) + "[错误码: "
                                    + (userInfo != null ? userInfo.getStatus() : 0) + "]";
                            Log.e(Constant.TAG + "_ERROR", errorMessage);
                            loginResult.setMsg(errorMessage);
                            loginResult.setStatus(404);
                            XCommUtil.sendBroadcast(context, errorMessage);
                        }
                        callBack.onResult(loginResult);
                    }

                    // As in verificationLogin, a transport failure produces status 404 with the
                    // exception message, then a broadcast.
                    public void onFailure(Exception e) {
                        LoginResult loginResult = new LoginResult();
                        Log.e(Constant.TAG + "_ERROR", e.getMessage());
                        loginResult.setStatus(404);
                        loginResult.setMsg(e.getMessage());
                        callBack.onResult(loginResult);
                        XCommUtil.sendBroadcast(context, e.getMessage());
                    }

                });
    }


    /**
     * Creates a combined-SDK pay order. The optional CP data keys are added first, then cp, data,
     * username, amount, extra, _sid and product. The server reply becomes a PayOrder that goes to
     * the callback and to MasterAPI.
     */
    public void channelPay(final Activity activity, final String goodPrice,
                           final String extParams, final String proId, final String goodsName,
                           CPParams params, String cp, JSONObject obj, String user, String sid, final PayCallback callBack) {
        ParamsGenerate paramsG = new ParamsGenerate(activity);
        // A null CPParams skips the copy, so only the fixed fields are sent.
        if (params != null) {
            try {
                JSONObject cpObj = params.getCPData();
                Iterator<String> it = cpObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    paramsG.put(key, cpObj.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OkHttpParams postParams = new OkHttpParams();
        paramsG.put("cp", cp);
        // The JSONObject is put as the "data" field inside the generated parameters. It is
        // separate from the outer form field also named "data".
        paramsG.put("data", obj);
        paramsG.put("username", user);
        paramsG.put("amount", goodPrice);
        paramsG.put("extra", extParams);
        paramsG.put("_sid", sid);
        paramsG.put("product", goodsName);
        String dataStr = paramsG.getHttpParams(Constant.COMBINE_SDK_PAY, 1);

        postParams.put("data", dataStr);
        String url = paramsG.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, postParams, true,
                new OKHttpCallback() {

                    @Override
                    public void onSuccess(final String resultStr, Object obj) {
                        // The reply is handled on the main thread, so the callback and
                        // MasterAPI.setPayOrder both run there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PayOrder payOrder = new PayOrder();
                                try {
                                    JSONObject jsonObject = new JSONObject(resultStr);
                                    int status = jsonObject.optInt("status");
                                    String msg = jsonObject.optString("msg");
                                    if (status == 0) {
                                        // getString throws if "order_id" is missing. Control then
                                        // jumps to the catch, which reports status 404 even though
                                        // the server status was 0.
                                        String outTradeNo = jsonObject.getString("order_id");
                                        // optDouble gives NaN when "amount" is absent, so the
                                        // money text becomes "NaN". An amount of 6 becomes "6.0".
                                        payOrder.setMoney(String.valueOf(jsonObject.optDouble("amount")));
                                        payOrder.setOrderid(outTradeNo);
                                        // The server order id is used as both the order id and the
                                        // extend info.
                                        payOrder.setExtendInfo(outTradeNo);
                                        payOrder.setProductid(proId);
                                        payOrder.setProductname(goodsName);
                                        payOrder.setProductdesc("用于购买" + goodsName);
                                        // Status 7 marks a successful order, with the channel
                                        // payment still to be launched. All failures in this
                                        // method use 404.
                                        payOrder.setStatus(7);
                                        payOrder.setMsg("获取支付信息成功,启动渠道支付");
                                        payOrder.setResult(resultStr);
                                        if (callBack != null) callBack.onResult(payOrder);
                                    } else {
                                        // The PayOrder keeps the server's msg, possibly empty.
                                        // Only the log and broadcast get the default text
                                        // substituted below.
                                        payOrder.setStatus(404);
                                        payOrder.setMsg(msg);
                                        if (TextUtils.isEmpty(msg))
                                            msg = "数据解析错误,服务器返回的信息有误";
                                        Log.e(Constant.TAG + "_ERROR", msg);
                                        XCommUtil.sendBroadcast(activity, "支付请求失败: " + msg);
                                        if (callBack != null) callBack.onResult(payOrder);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息数据解析异常");
                                    payOrder.setStatus(404);
                                    payOrder.setMsg("支付信息数据解析异常");
                                    if (callBack != null) callBack.onResult(payOrder);
                                    XCommUtil.sendBroadcast(activity, "错误提示,支付信息数据解析异常");
                                }
                                // Runs after every branch, so MasterAPI's current pay order is
                                // replaced even by a failed attempt.
                                MasterAPI.getInstance().setPayOrder(payOrder);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息请求失败" + e.getMessage());
                        // Shows a long toast with the sp_pay_quest_error text and the exception
                        // message. The PayOrder that follows always carries the no_network text,
                        // whatever the exception was.
                        Toast.makeText(activity,
                                activity.getString(XResourceUtil.getStringId(activity,
                                        "sp_pay_quest_error"))
                                        + ": " + e.getMessage(), Toast.LENGTH_LONG)
                                .show();
                        PayOrder payOrder = new PayOrder();
                        payOrder.setStatus(404);
                        payOrder.setMsg(activity.getString(XResourceUtil.getStringId(activity, "no_network")));
                        if (callBack != null) callBack.onResult(payOrder);
                        XCommUtil.sendBroadcast(activity, e.getMessage());
                    }
                });
    }


    /**
     * Creates a store order for an in-app purchase with server, amount, extra, product, role,
     * session and game id. The reply is parsed only to check that it is JSON and is then passed as
     * a raw string to the callback on the main thread.
     */
    public void iapPayOrder(final Activity activity, final String goodPrice, final String extParams, final String proId, String goodsName, String roleName, String roleSvr, String sid, final IapPayCallback callBack) {
        ParamsGenerate paramsG = new ParamsGenerate(activity);
        OkHttpParams postParams = new OkHttpParams();
        paramsG.put("_sid", sid);
        paramsG.put("amount", goodPrice);
        paramsG.put("extra", extParams);
        paramsG.put("product", goodsName);
        paramsG.put("role_name", roleName);
        // session_id and game_id are read from MasterAPI, so login and game parameters must
        // already be set there.
        paramsG.put("session_id", MasterAPI.getInstance().getSession_id());
        paramsG.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());

        String dataStr = paramsG.getHttpParams(Constant.OS_SDK_GOOGLEPAY_ORDER, 1);

        postParams.put("data", dataStr);
        String url = paramsG.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, postParams, true,
                new OKHttpCallback() {

                    @Override
                    public void onSuccess(final String resultStr, Object obj) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultStr);
                                    // The parsed object is not read. If parsing fails, the catch
                                    // broadcasts an error and the callback is not called.
                                    if (callBack != null) callBack.onResult(resultStr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息数据解析异常");
                                    XCommUtil.sendBroadcast(activity, "错误提示,支付信息数据解析异常");
                                }
                            }
                        });
                    }

                    // A transport failure only logs and broadcasts. The callback is never invoked
                    // on this path.
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息请求失败" + e.getMessage());
                        XCommUtil.sendBroadcast(activity, e.getMessage());
                    }
                });
    }

    /**
     * Sends purchase data and its signature for server checking, to an action named
     * OS_SDK_GOOGLEPAY followed by the game id. For example, game id "1001" gives OS_SDK_GOOGLEPAY
     * + "1001".
     */
    public void iapPay(final Activity activity, String signData, String signature, final MasterAPI.GooglePayResult callback) {
        ParamsGenerate paramsG = new ParamsGenerate(activity);
        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        OkHttpParams postParams = new OkHttpParams();
        paramsG.put("purchase_data", signData);
        paramsG.put("data_signature", signature);
        String dataStr = paramsG.getHttpParams(Constant.OS_SDK_GOOGLEPAY + gameId, 1);

        postParams.put("data", dataStr);
        String url = paramsG.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, postParams, true,
                new OKHttpCallback() {

                    @Override
                    public void onSuccess(final String resultStr, Object obj) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The raw reply reaches the callback unparsed on the main thread.
                                // A failure only broadcasts, with no callback.
                                if (callback != null) callback.onResult(resultStr);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息请求失败" + e.getMessage());
                        XCommUtil.sendBroadcast(activity, e.getMessage());
                    }
                });
    }

    /**
     * 客服
     **/

    public void kefuConfig(Activity activity, final KFCallback kfCallback) {
        // Fetches the support-ticket list. A reply OkHttp could not turn into a KFListBean is
        // dropped, and a failure is only logged, so kfCallback runs only for a parsed reply.
        ParamsGenerate g = new ParamsGenerate(activity);
        String dataStr = g.getHttpParams(Constant.KF_WORK_CONFIG, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true,
                new OKHttpCallback<KFListBean>() {

                    @Override
                    public void onSuccess(final String resultStr, KFListBean response) {
                        LogUtil.d(Constant.TAG, ": " + resultStr);
                        if (response == null) return; // 无法解析的回复
                        if (kfCallback != null) kfCallback.onResult(response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.d(Constant.TAG, ": " + e.getMessage());
                    }
                });
    }

    /**
     * Marks the support ticket with this id as read. The reply, typed as KFListBean, is only
     * logged and never reaches a caller.
     */
    public void setRead(Activity activity, String id) {
        ParamsGenerate g = new ParamsGenerate(activity);
        g.put("id", id);
        String dataStr = g.getHttpParams(Constant.KF_WORK_SETREAD, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true,
                new OKHttpCallback<KFListBean>() {

                    @Override
                    public void onSuccess(final String resultStr, KFListBean response) {
                        LogUtil.d(Constant.TAG, ": " + resultStr);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.d(Constant.TAG, ": " + e.getMessage());
                    }
                });
    }

    /**
     * Fetches one support ticket by id, with "json" set to 1. As in kefuConfig, only a parsed
     * KFDetailBean reaches the callback, and failures are only logged.
     */
    public void kefuDetail(Activity activity, final KFDetailCallback kfCallback, int id) {
        ParamsGenerate g = new ParamsGenerate(activity);
        g.put("json", 1);
        g.put("id", id);
        String dataStr = g.getHttpParams(Constant.KF_WORK_DETAIL, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true,
                new OKHttpCallback<KFDetailBean>() {

                    @Override
                    public void onSuccess(final String resultStr, KFDetailBean response) {
                        LogUtil.d(Constant.TAG, ": " + resultStr);
                        if (response == null) return; // 无法解析的回复
                        if (kfCallback != null) kfCallback.onResult(response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.d(Constant.TAG, ": " + e.getMessage());
                    }
                });
    }


    /**
     * Reports an order id and amount for the current user. It takes the Activity from MasterAPI
     * instead of a parameter, so MasterAPI must hold one when this runs. The reply is only logged.
     */
    public void callBackPayLog(String orderId, String amount) {
        Activity activity = MasterAPI.getInstance().getActivity();
        ParamsGenerate g = new ParamsGenerate(activity);
        g.put("username", MasterAPI.getInstance().getUsername());
        g.put("order_id", orderId);
        g.put("amount", amount);
        String dataStr = g.getHttpParams(Constant.CALLBACK_PAY_LOG, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", dataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true,
                new OKHttpCallback<KFDetailBean>() {

                    @Override
                    public void onSuccess(final String resultStr, KFDetailBean response) {
                        LogUtil.d(Constant.TAG, "callBackPayLog: " + resultStr);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.d(Constant.TAG, ": " + e.getMessage());
                    }
                });
    }

    /***获取websocket待推送订单**/
    public void getPushOrders(Context context) {
        // Loads pending push orders. On status 0 with at least one order, it passes
        // Constant.Session_id and the list to MainController.webSocketSconnect. An empty list does
        // nothing, a null result is ignored, and a non-zero status shows the server's msg as a
        // toast.
        ParamsGenerate g = new ParamsGenerate(context);
        String pDataStr = g.getHttpParams(Constant.GET_PUSH_ORDERS, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", pDataStr);
        String url = g.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback<PushOrderBean>() {
            @Override
            public void onSuccess(String resultStr, PushOrderBean result) {
                LogUtil.d(Constant.TAG, "异常订单: " + resultStr);
                if (result != null) {
                    if (result.getStatus() == 0) {
                        // Both checks must pass: a null list and an empty list both skip the
                        // connect.
                        if (result.getData() != null && result.getData().size() > 0) {
                            MainController.getInstance().webSocketSconnect(Constant.Session_id, result.getData());
                        }
                    } else {
                        // Shows the server's msg as a short toast when the status is non-zero.
                        ToastUtils.toastShort(result.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure is only logged, and no connection is attempted.
                LogUtil.d(Constant.TAG, ": " + e.getMessage());

            }
        });

    }


}
