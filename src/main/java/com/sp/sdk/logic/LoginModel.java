/*
 * Handles the account flows behind an Android SDK login page: phone captcha, password and phone
 * login, guest and typed registration, password change and recovery, phone binding, real-name
 * checks, saved-account lists and third-party token checks. The network methods copy fields from
 * the page's JSON into a ParamsGenerate and post it as one "data" form field through OkHttp. They
 * answer asynchronously with broadcasts limited to the app's package: "action_js_callback_result"
 * returns results to the web page under a method name, and "com.sp.loginpage" with a "Native"
 * extra drives the native login page. mCallbackMethodName and mResponseStr are written when a
 * request starts or a reply arrives, and loginComplete and registerComplete read them later. A
 * successful login may first pass through an ID-card web page before loginComplete stores the
 * session and account.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XMD5;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activity plus per-request state that the request methods share with their asynchronous
 * callbacks; the static F1GameGetCpOldUid creates a throwaway instance only to reuse errorTip.
 */
public class LoginModel {
    /**
     * Context for every HTTP call, string lookup, preference write and broadcast; each outgoing
     * intent is restricted to this Activity's package name.
     */
    private Activity mActivity;
    /**
     * Holds the request's "method_name". Callbacks read the field when the response arrives rather
     * than capturing it at call time. The literal "Native" makes getCode, loginComplete,
     * registerComplete and teaRegistUpload also notify the native login page.
     */
    private String mCallbackMethodName;
    /**
     * Raw text of the latest login, registration or verification reply; loginComplete and
     * registerComplete broadcast it as "resultStr" because they are not given the reply directly.
     */
    private String mResponseStr;

    /**
     * When true, Facebook and Google verification look up a cp_uid through F1GameGetCpOldUid
     * before the native page is told.
     */
    private boolean isNvshen = true;

    public LoginModel(final Activity activity) {
        this.mActivity = activity;
        // Read only here, so a later change on MainController does not reach this instance.
        isNvshen = MainController.getInstance().isNvshen;
    }

    /**
     * 错误提示
     */
    public void errorTip(String errorStr ) {
        // Starts at -1, so a null or non-JSON message is reported with code -1; a JSON body
        // replaces it with its "status", which optInt turns into 0 when the key is absent.
        int code = -1;
        if (errorStr == null) {
            errorStr = "操作失败";
        } else if(errorStr.startsWith("{")){
            // Only text starting with "{" is parsed, and plain text such as an exception message
            // is kept as is. Example: {"status":3,"msg":"Bad captcha"} yields the message Bad
            // captcha with code 3.
            try {
                JSONObject object = new JSONObject(errorStr);
                errorStr = object.optString("msg");
                code = object.optInt("status");
            } catch (JSONException e) {
                // Malformed JSON falls back to the generic failure text and keeps code -1, because
                // code is assigned only after a successful parse.
                errorStr = "操作失败";
            }
        }
        // Appends the localized error-code label and the code in brackets; for example, a null
        // input becomes 操作失败[ <label>:-1].
        errorStr = errorStr + "[ "+mActivity.getString(XResourceUtil.getStringId(mActivity,"sp_error_code_8"))+":" + code + "]";
        Intent intent = new Intent();
        // Errors always go to the native login page as Native=error_tip, never to the web page,
        // whatever method_name the request carried.
        intent.setAction("com.sp.loginpage");
        intent.putExtra("Native", "error_tip");
        intent.putExtra("msg", errorStr);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    /**
     * 手机获取验证码
     *
     * @param jsonObject      the json object
     * @param paramsGenerator the param generate
     */
    public void getCode(JSONObject jsonObject, ParamsGenerate paramsGenerator) {
        // Requests a captcha for the phone number from the phone-login endpoint, flagged by
        // send_captcha=1; phoneLogin later sends the captcha to the same endpoint. The caller's
        // generator is filled in place, so these keys stay on it afterwards.
        String userName = jsonObject.optString("phone");
        // Overwrites the shared field; the success callback reads whatever value it holds when the
        // reply arrives.
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerator.put("username", userName);
        paramsGenerator.put("send_captcha", 1);
        String httpParams = paramsGenerator.getHttpParams(Constant.PHONE_LOGIN, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        // Every request here sends the generated parameter string as a single form field named
        // data.
        okHttpParams.put("data", httpParams);
        // The endpoint constant is passed only to getHttpParams; the POST URL itself always comes
        // from getPrefixURL(Constant.BASE_URL).
        String url = paramsGenerator.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object obj) {
                Log.i("SPH5", "resultStr : " + resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.optInt("status");
                    // Status 0 forwards the whole reply to the web page under the saved method
                    // name; any other status goes to errorTip, which extracts msg and status.
                    if (0 == code) {
                        Intent intent = new Intent();
                        intent.setAction("action_js_callback_result");
                        intent.putExtra("type", "h5_result");
                        intent.putExtra("methodName", mCallbackMethodName);
                        intent.putExtra("resultStr", resultStr);
                        intent.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(intent);
                        // A native caller is also told that the code was sent, through
                        // Native=verification_code.
                        if ("Native".equals(mCallbackMethodName)) {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.sp.loginpage");
                            intent1.putExtra("Native", "verification_code");
                            intent1.setPackage(mActivity.getPackageName());
                            mActivity.sendBroadcast(intent1);
                        }
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    // If the body cannot be parsed, an empty body reports the parser's message and
                    // a non-empty one is passed on as text; errorTip parses that text only if it
                    // starts with "{".
                    if (TextUtils.isEmpty(resultStr)) {
                        errorTip(e.getMessage());
                    } else {
                        errorTip(resultStr);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures report only the exception message, so errorTip shows code -1.
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * Phone password-recovery step with its own generator. The reply goes to nativeCallback and to
     * the web page without a status check, so both receivers must interpret the status themselves.
     */
    public void getCode2(JSONObject jsonObject, final NativeCallback nativeCallback) {
        String step = jsonObject.optString("step");
        mCallbackMethodName = jsonObject.optString("method_name");
        final ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("type", "phone");
        generate.put("step", step);
        generate.put("username", jsonObject.optString("username"));
        // step arrives as a string; "0" adds the captcha, and any other value sends only type,
        // step and username.
        if (step.equals("0")) {
            generate.put("captcha", jsonObject.optString("captcha"));
        } else if (step.equals("1")) {

        }
        String params = generate.getHttpParams(Constant.GET_PASSWORD, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", params);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        Log.i("SPH5", "send_url : " + url);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object obj) {
                Log.i("SPH5", "resultStr : " + resultStr);
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", mCallbackMethodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * Final password-recovery step: code, new password and username go to the same endpoint as
     * getCode2, using the caller's generator. Unlike getCode2, method_name is captured in a final
     * local, so the reply is routed to this request's method name even if another request
     * overwrites mCallbackMethodName first.
     */
    public void getPassword(JSONObject jsonObject, final ParamsGenerate generate, final NativeCallback nativeCallback) {
        String code = jsonObject.optString("code");
        final String password = jsonObject.optString("password");
        final String userName = jsonObject.optString("username");
        final String methodName = jsonObject.optString("method_name");
        generate.put("type", "phone");
        generate.put("step", jsonObject.optString("step"));
        generate.put("code", code);
        generate.put("password", password);
        generate.put("username", userName);
        String params = generate.getHttpParams(Constant.GET_PASSWORD, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", params);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object obj) {
                Log.i("SPH5", "resultStr : " + resultStr);
                Log.i("SPH5", "data : " + obj);
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * 手机号登录
     *
     * @param jsonObject      the json object
     * @param paramsGenerator the param generate
     */
    public void phoneLogin(JSONObject jsonObject, final ParamsGenerate paramsGenerator) {
        // Completes phone login with the captcha on the phone-login endpoint. On status 0 it
        // updates the WebSocket address, builds a LoginResult from the parsed LoginUserInfo and
        // stores the phone number. It then either routes through ID-card verification or finishes
        // in loginComplete.
        final String userName = jsonObject.optString("username");
        String code = jsonObject.optString("captcha");
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerator.put("username", userName);
        paramsGenerator.put("captcha", code);
        final String httpParams = paramsGenerator.getHttpParams(Constant.PHONE_LOGIN, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", httpParams);
        String url = paramsGenerator.getPrefixURL(Constant.BASE_URL);
        final String loginTip = mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_login_loading"));
        // The typed callback delivers the reply both as text and parsed into LoginUserInfo; the
        // text is kept in mResponseStr for loginComplete to forward.
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback<LoginUserInfo>(loginTip) {
            @Override
            public void onSuccess(final String resultStr, LoginUserInfo loginUserInfo) {
                mResponseStr = resultStr;
                // Any non-zero status, including the -1 and -5 that login treats as expired, goes
                // straight to errorTip here.
                if (0 == loginUserInfo.getStatus()) {
                    /*设置websocket地址*/
                    String host_name = loginUserInfo.getUser().getWss_host();
                    String host_port = loginUserInfo.getUser().getWss_port();
                    if (!TextUtils.isEmpty(host_name)) {
                        if (host_name.startsWith("wss://")) {
                            Constant.WEBSOCKET_URL = host_name + ":" + host_port + Constant.WEBSOCKET_URLDATA;
                        } else {
                            Constant.WEBSOCKET_URL = "wss://" + host_name + ":" + host_port + Constant.WEBSOCKET_URLDATA;
                        }
                    }
                    String id_card = loginUserInfo.getUser().getId_card();
                    CommonUtil.getLoginAccount(loginUserInfo.getUser().getUsername());
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(loginUserInfo.getStatus());
                    loginResult.setUsername(loginUserInfo.getUser().getUsername());
                    loginResult.setSession_id(loginUserInfo.getSession_id());
                    loginResult.setToken(loginUserInfo.getUser().getToken());
                    loginResult.setMsg(loginUserInfo.getMsg());
                    loginResult.setTimestamp(loginUserInfo.getTimestamp());
                    // Phone accounts have no typed password. The device UUID encrypted with
                    // ParamsGenerate.ENCRYPT_KEY and the fixed second argument is what
                    // loginComplete saves as this account's password, and login sends the same
                    // value for quick login when the password is empty.
                    String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456",
                            XDeviceManager.getInstance().getUuid(mActivity));
                    // Stored before the ID-card branch, so the phone number is saved even if
                    // verification never completes.
                    XPreferenceUtil.savePreference(mActivity, "phone", loginUserInfo.getUser().getPhone());
                    // Here the deciding value is the server's id_card field: verification is
                    // required only when the flag is 1 and the user has no ID card on record.
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify && TextUtils.isEmpty(id_card)) {
                        idCardVerify(loginResult, password);
                    } else {
                        loginComplete(loginResult, password);
                    }

                } else {
                    errorTip(resultStr);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
                // An empty uid makes teaLoginUpload send nothing.
                teaLoginUpload("");
            }
        });
    }

    /**
     * Modify password.
     *
     * @param jsonObject     the json object
     * @param nativeCallback the native callback
     */
    public void modifyPassword(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // Changes the password, sending the old and new values. The raw reply always reaches
        // nativeCallback and the web page; only on status 0 is the last saved account's password
        // cleared and the user logged out.
        final String originalPassword = jsonObject.optString("old_password");
        final String password = jsonObject.optString("password");
        final String methodName = jsonObject.optString("method_name");
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("password", password);
        generate.put("old_password", originalPassword);
        String params = generate.getHttpParams(Constant.CHANGE_PASSWORD, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", params);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback("修改中...") {
            @Override
            public void onSuccess(String resultStr, Object obj) {
                // nativeCallback receives the raw reply before any parsing, even when status is
                // not 0.
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.optInt("status");
                    if (0 == code) {
                        Account account = CommonUtil.getLastLoginAccount();
                        // Clears the saved password, so the stored account no longer holds the old
                        // credentials.
                        account.setPassword("");
                        CommonUtil.saveLoginAccount(account);
                        // MainController.logout is posted to the Activity's UI thread instead of
                        // running inside the HTTP callback.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainController.getInstance().logout();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // An unparsable reply skips the logout but is still forwarded below.
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * Binding Phone
     *
     * @param jsonObject
     * @param nativeCallback
     */
    public void bindingPhone(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // Binds a phone number to the current account using the captcha and step. Like getCode2,
        // the reply goes unchecked to nativeCallback and to the web page, here under the method
        // name captured at call time.
        final String phone = jsonObject.optString("binding_phone");
        final String captcha = jsonObject.optString("binding_code");
        String step = jsonObject.optString("step");
        final String methodName = jsonObject.optString("method_name");
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("phone", phone);
        generate.put("captcha", captcha);
        generate.put("step", step);

        String params = generate.getHttpParams(Constant.BINDING_PHONE, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", params);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object obj) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * 实名认证
     */
    public void bdIDCard(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // Submits name and ID number for real-name verification. method_name goes into the shared
        // field, so the web page gets the reply under whatever method name is current when the
        // response lands.
        String name = jsonObject.optString("bd_name");
        String idCard = jsonObject.optString("bd_idcard");
        mCallbackMethodName = jsonObject.optString("method_name");
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("name", name);
        generate.put("id_card", idCard);
        String params = generate.getHttpParams(Constant.REAL_NAME_AUTHENTICATION, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", params);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback("认证中...") {
            @Override
            public void onSuccess(String resultStr, Object obj) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", mCallbackMethodName);
                intent.putExtra("resultStr", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * 获取账号列表.
     *
     * @param jsonObject the json object
     */
    public void getAccount(JSONObject jsonObject) {
        // Answers synchronously, with no request, listing the accounts getNotDeleteAccounts
        // returns. Each one is serialized by Gson and re-parsed into a JSONObject; an empty list
        // sends "[]".
        String methodName = jsonObject.optString("method_name");
        List<Account> accountList = CommonUtil.getNotDeleteAccounts();
        JSONArray jsonArray = new JSONArray();
        try {
            if (accountList.size() > 0) {
                for (Account account : accountList) {
                    String jsonStr = new Gson().toJson(account);
                    JSONObject jsonObject1 = new JSONObject(jsonStr);
                    jsonArray.put(jsonObject1);
                }
            }
        } catch (JSONException e) {
            // If one account fails to parse, the loop stops, and the accounts added before it are
            // still sent.
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", jsonArray.toString());
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    /**
     * 删除账号.
     *
     * @param jsonObject the json object
     */
    public void deleteAccount(JSONObject jsonObject) {
        // Calls CommonUtil.deleteLoginAccount for the username, then replies with the accounts
        // getNotDeleteAccounts still returns, in the same JSON array form as getAccount.
        String methodName = jsonObject.optString("method_name");
        String userName = jsonObject.optString("username");
        CommonUtil.deleteLoginAccount(userName);
        List<Account> accountList = CommonUtil.getNotDeleteAccounts();
        JSONArray jsonArray = new JSONArray();
        try {
            if (accountList.size() > 0) {
                for (Account account : accountList) {
                    String jsonStr = new Gson().toJson(account);
                    JSONObject jsonObject1 = new JSONObject(jsonStr);
                    jsonArray.put(jsonObject1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", jsonArray.toString());
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }


    /**
     * 登录方式.
     */
    public void loginWay() {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        // Passes 0 as the second getHttpParams argument, where every other request in this class
        // passes 1.
        String params = generate.getHttpParams(Constant.LOGIN_WAY, 0);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", params);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object obj) {
                // The reply goes to the native page as login_way_quest rather than to the web
                // page.
                Intent intent = new Intent();
                intent.setAction("com.sp.loginpage");
                intent.putExtra("Native", "login_way_quest");
                intent.putExtra("login_result", resultStr);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // The failure path sends the same login_way_quest event with an empty
                // login_result, so the page gets an answer in both cases.
                Intent intent = new Intent();
                intent.setAction("com.sp.loginpage");
                intent.putExtra("Native", "login_way_quest");
                intent.putExtra("login_result", "");
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }
        });
    }

    /**
     * Username and password login. An empty password means quick login and sends the encrypted
     * device UUID, the same value phoneLogin passes to loginComplete as the saved password.
     */
    public void login(JSONObject jsonObject, final ParamsGenerate paramsGenerator) {
        final String userName = jsonObject.optString("username");
        String tempPassword = jsonObject.optString("password");
        if (TextUtils.isEmpty(tempPassword))            // 快速登录
        {
            tempPassword = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456",
                    XDeviceManager.getInstance().getUuid(mActivity));
        }
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerator.put("username", userName);
        paramsGenerator.put("password", tempPassword);
        final String httpParams = paramsGenerator.getHttpParams(Constant.LOGIN, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", httpParams);
        String url = paramsGenerator.getPrefixURL(Constant.BASE_URL);
        // Copied into a final local so the anonymous callback can see the password after it may
        // have been replaced.
        final String finalPassword = tempPassword;
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(final String resultStr, LoginUserInfo loginUserInfo) {
                mResponseStr = resultStr;
                if (0 == loginUserInfo.getStatus()) {

                    /*设置websocket地址*/
                    String host_name = loginUserInfo.getUser().getWss_host();
                    String host_port = loginUserInfo.getUser().getWss_port();
                    if (!TextUtils.isEmpty(host_name)) {
                        if (host_name.startsWith("wss://")) {
                            Constant.WEBSOCKET_URL = host_name + ":" + host_port + Constant.WEBSOCKET_URLDATA;
                        } else {
                            Constant.WEBSOCKET_URL = "wss://" + host_name + ":" + host_port + Constant.WEBSOCKET_URLDATA;
                        }
                    }

                    // The stored account decides the ID-card step. When verification is on, a
                    // missing account or one whose type is not "1" verifies first. loginComplete
                    // sets type "1", so an account that has completed a login once skips the step
                    // afterwards.
                    Account account = CommonUtil.getLoginAccount(loginUserInfo.getUser().getUsername());
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(loginUserInfo.getStatus());
                    loginResult.setUsername(loginUserInfo.getUser().getUsername());
                    loginResult.setSession_id(loginUserInfo.getSession_id());
                    loginResult.setToken(loginUserInfo.getUser().getToken());
                    loginResult.setMsg(loginUserInfo.getMsg());
                    loginResult.setTimestamp(loginUserInfo.getTimestamp());

                    //认证开启时，类型不为"1"的账号先进行身份认证，否则直接登录
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        if (null == account || !"1".equals(account.getType())) {
                            idCardVerify(loginResult, finalPassword);
                            // The return leaves loginComplete to the verification receiver alone.
                            return;
                        }
                    }

                    loginComplete(loginResult, finalPassword);

                } else if (loginUserInfo.getStatus() != -1 && loginUserInfo.getStatus() != -5) {
                    // Statuses -1 and -5 show a fixed expired-credentials message asking for the
                    // password again; every other non-zero status shows the server's msg and
                    // status through errorTip.
                    errorTip(resultStr);
                } else {
                    errorTip("账号信息已过期,请重新输入密码进行登陆");
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
                teaLoginUpload("");
            }
        });
    }

    /**
     * Quick register.
     *
     * @param jsonObject      the json object
     * @param paramsGenerator the param generate
     */
    public void quickRegister(JSONObject jsonObject, final ParamsGenerate paramsGenerator) {
        // Builds guest credentials from the device UUID and registers them. On success
        // registerComplete saves them as an auto registration.
        XDeviceManager deviceManager = XDeviceManager.getInstance();
        String macMD5 = deviceManager.getUuid(mActivity);
        final String userName;
        final String password;
        // Without a device UUID the credentials are random: a username from 0 to 999999999 and a
        // six-digit password, since nextDouble*9+1 lies in [1,10) and multiplying by 100000 gives
        // 100000 to 999999.
        if (TextUtils.isEmpty(macMD5)) {
            userName = "" + (int) (Math.random() * 1000000000);
            password = "" + (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);
        } else {
            // A UUID shorter than 32 characters is the username as is, while a longer one is
            // hashed with Constant.TAG appended. The password is always the UUID's second half; a
            // 40-character UUID gives its last 20 characters, and a 16-character one its last 8.
            if (macMD5.length() < 32) {
                userName = macMD5;
            } else {
                userName = XMD5.getMD5(macMD5 + Constant.TAG);
            }
            password = macMD5.substring(macMD5.length() / 2);
        }
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerator.put("username", userName);
        paramsGenerator.put("password", password);

        final String httpParams = paramsGenerator.getHttpParams(Constant.REGISTER, 1);

        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", httpParams);

        String url = paramsGenerator.getPrefixURL(Constant.BASE_URL);

        String tipLoading = mActivity.getString(XResourceUtil.getStringId(mActivity, "generate_guest_account"));
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback(tipLoading) {

            @Override
            public void onSuccess(String resultStr, Object obj) {
                boolean isSuccess = false;
                try {
                    mResponseStr = resultStr;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.optInt("status");
                    if (0 == code) {
                        isSuccess = true;
                        registerComplete(true, userName, password);
                    } else if (1 == code) {
                        // 状态1也完成注册流程，但不计为注册成功
                        registerComplete(true, userName, password);
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTip(e.getMessage());
                }
                // Runs after every parsed or unparsable reply, with isSuccess true only for status
                // 0; transport failures skip it.
                teaRegistUpload("quickRegister", userName, isSuccess);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * 注销
     *
     * @param jsonObject the json object
     */
    public void logout(JSONObject jsonObject) {
        // Logs out locally without a request and answers the web page with a synthesized status-0
        // message, stored in mResponseStr as well; if building that JSON throws, "{}" is sent
        // instead.
        mCallbackMethodName = jsonObject.optString("method_name");
        MainController.getInstance().logout();
        try {
            JSONObject tempJsonObject = new JSONObject();
            tempJsonObject.put("status", 0);
            tempJsonObject.put("msg", "登出成功");
            mResponseStr = tempJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            mResponseStr = "{}";
        }

        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    /**
     * FackBook登录.
     */
    public void fbLogin() {
        // Starts the Facebook SDK login, asking only for the public_profile read permission;
        // fbVerification is the method that posts a Facebook access token to the server.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }


    /**
     * Twitter登录
     */
    public void TtLogin(TwitterAuthClient mTwitterAuthClient, Callback callback) {
        // Hands Twitter authorization to the supplied client and callback; twitterVerify is the
        // method that posts a Twitter token and secret to the server.
        mTwitterAuthClient.authorize(mActivity, callback);
    }

    /**
     * 帐号注册
     *
     * @param jsonObject      the json object
     * @param paramsGenerator the param generate
     */
    public void register(JSONObject jsonObject, final ParamsGenerate paramsGenerator) {
        // Registers a typed username and password. Only status 0 saves the account, through
        // registerComplete with isAutoRegist false, so the reply is typed h5_result_register and
        // AdSystem gets an "Account" registration.
        final String userName = jsonObject.optString("username");
        final String password = jsonObject.optString("password");
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerator.put("username", userName);
        paramsGenerator.put("password", password);
        String httpParams = paramsGenerator.getHttpParams(Constant.REGISTER, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", httpParams);
        String url = paramsGenerator.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object obj) {
                boolean isSuccess = false;
                try {
                    mResponseStr = resultStr;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.optInt("status");
                    // Only status 0 counts here; unlike quickRegister, status 1 is handled as an
                    // error.
                    if (0 == code) {
                        isSuccess = true;
                        registerComplete(false, userName, password);
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTip(e.getMessage());
                }
                // Reported as "register" after every parsed or unparsable reply; transport
                // failures skip it.
                teaRegistUpload("register", userName, isSuccess);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * Facebook认证
     *
     * @param access_token
     */
    public void fbVerification(String access_token) {
        // Verifies a Facebook access token with the server. On status 0 it stores the session id
        // on MasterAPI and updates the WebSocket address. It then passes the raw reply to the
        // native page as facebook_verify_result, going through F1GameGetCpOldUid first when
        // isNvshen is set.
        final ParamsGenerate paramsGenerator = new ParamsGenerate(mActivity);
        paramsGenerator.put("access_token", access_token);
        String paramsStr = paramsGenerator.getHttpParams(Constant.OTHER_OPEN_AUTH_FACEBOOK_URL, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsStr);

        String url = paramsGenerator.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback(mActivity.getString(
                XResourceUtil.getStringId(mActivity, "sp_login_loading"))) {
            @Override
            public void onSuccess(String resultStr, Object obj) {
                try {
                    mResponseStr = resultStr;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int statusCode = jsonObject.optInt("status");
                    if (0 == statusCode) {
                        // user is read as a string and parsed again. getString throws when
                        // wss_host or wss_port is missing; the catch then reports the parser
                        // message through errorTip, and no session id is stored.
                        JSONObject userDate = new JSONObject(jsonObject.optString("user"));
                        String wss_host = userDate.getString("wss_host");
                        String wss_port = userDate.getString("wss_port");
                        String session_id = jsonObject.optString("session_id");
                        MasterAPI.getInstance().setSession_id(session_id);
                        webSocketStart(wss_host, wss_port);
                        if (isNvshen) {
                            F1GameGetCpOldUid(mActivity, session_id, resultStr, "facebook_verify_result");
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.sp.loginpage");
                            intent.putExtra("Native", "facebook_verify_result");
                            intent.putExtra("login_result", resultStr);
                            intent.setPackage(mActivity.getPackageName());
                            mActivity.sendBroadcast(intent);
                        }
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTip(e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * Google认证
     *
     * @param idToken
     */
    public void googleVerification(String idToken) {
        // Same flow as fbVerification, but for a Google ID token sent as id_token and reported as
        // google_verify_result.
        final ParamsGenerate paramsGenerator = new ParamsGenerate(mActivity);
        paramsGenerator.put("id_token", idToken);
        String paramsStr = paramsGenerator.getHttpParams(Constant.OTHER_OPEN_AUTH_GOOGLE_URL, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsStr);

        String url = paramsGenerator.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback(mActivity.getString(
                XResourceUtil.getStringId(mActivity, "sp_login_loading"))) {
            @Override
            public void onSuccess(String resultStr, Object obj) {
                try {
                    mResponseStr = resultStr;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int statusCode = jsonObject.optInt("status");
                    if (0 == statusCode) {
                        JSONObject userDate = new JSONObject(jsonObject.optString("user"));
                        String wss_host = userDate.getString("wss_host");
                        String wss_port = userDate.getString("wss_port");
                        String session_id = jsonObject.optString("session_id");
                        MasterAPI.getInstance().setSession_id(session_id);
                        webSocketStart(wss_host, wss_port);
                        // Only this branch rewrites the payload before it reaches the page.
                        if (isNvshen) {
                            F1GameGetCpOldUid(mActivity, session_id, resultStr, "google_verify_result");
                        } else {

                            Intent intent = new Intent();
                            intent.setAction("com.sp.loginpage");
                            intent.putExtra("Native", "google_verify_result");
                            intent.putExtra("login_result", resultStr);
                            intent.setPackage(mActivity.getPackageName());
                            mActivity.sendBroadcast(intent);
                        }
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTip(e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
            }
        });
    }

    /**
     * Looks up the cp_uid recorded for the session with cp_id "1", then sends the rewritten login
     * payload to the native page under the given type. The earlier login JSON is parsed into
     * LoginUserInfo, and its user's old_openid becomes the returned cp_uid or, failing that, the
     * username before Gson serializes it again.
     */
    public static void F1GameGetCpOldUid(final Activity activity, String sessionId, final String loginResultstr, final String type) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("session_id", sessionId);
        paramsGenerate.put("cp_id",    "1");
        paramsGenerate.put("json", 1);
        String paramsStr = paramsGenerate.getHttpParams("/user/cp_user/show", 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        final String loginTip = activity.getString(XResourceUtil.getStringId(activity, "sp_login_loading"));
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback(loginTip) {
            @Override
            public void onSuccess(String resultStr, Object obj) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    Intent intent = new Intent();
                    intent.setAction("com.sp.loginpage");
                    intent.putExtra("Native", type);

                    // Parsed from the earlier login reply, not from this one. Gson
                    // re-serialization keeps only the fields LoginUserInfo declares.
                    LoginUserInfo loginUserInfo = new Gson().fromJson(loginResultstr, LoginUserInfo.class);

                    // A status 0 reply with an empty cp_uid and any non-zero status both fall back
                    // to the username, so the page always receives an old_openid. Example: cp_uid
                    // 9001 sets old_openid to 9001.
                    if (status == 0) {
                        String cpUid = jsonObject.optString("cp_uid");
                        if (!TextUtils.isEmpty(cpUid)) {
                            loginUserInfo.getUser().setOld_openid(cpUid);
                            intent.putExtra("login_result", new Gson().toJson(loginUserInfo));
                        } else {
                            loginUserInfo.getUser().setOld_openid(loginUserInfo.getUser().getUsername());
                            intent.putExtra("login_result", new Gson().toJson(loginUserInfo));
                        }
                    } else {
                        loginUserInfo.getUser().setOld_openid(loginUserInfo.getUser().getUsername());
                        intent.putExtra("login_result", new Gson().toJson(loginUserInfo));
                    }
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is shown as a short toast of the raw text, and
                    // nothing is sent to the page.
                    ToastUtils.toastShort(activity, "" + resultStr);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // The method is static, so a throwaway LoginModel bound to the same Activity
                // formats and broadcasts the error.
                new LoginModel(activity).errorTip(e.getMessage());
            }
        });
    }


    private void webSocketStart(String host_name, String host_port) {
        /*设置websocket地址*/
        if (!TextUtils.isEmpty(host_name)) {
            if (host_name.startsWith("wss://")) {
                Constant.WEBSOCKET_URL = host_name + ":" + host_port + Constant.WEBSOCKET_URLDATA;
            } else {
                Constant.WEBSOCKET_URL = "wss://" + host_name + ":" + host_port + Constant.WEBSOCKET_URLDATA;
            }
        }
    }

    /**
     * Line认证
     *
     * @param access_token
     */
    public void lineVerify(String access_token) {
        // Sends a LINE access token through openAuthVerify; the page receives line_verify_result.
        final ParamsGenerate paramsGenerator = new ParamsGenerate(mActivity);
        paramsGenerator.put("access_token", access_token);
        openAuthVerify(paramsGenerator, Constant.OTHER_OPEN_AUTH_LINE_URL, "line_verify_result");
    }

    /**
     * Twitter认证
     *
     * @param access_token
     * @param access_token_secret
     */
    public void twitterVerify(String access_token, String access_token_secret) {
        // Sends the Twitter token and secret to the endpoint formed by appending "twitter" to
        // PLATFORM_SDK_LOGIN.
        final ParamsGenerate paramsGenerator = new ParamsGenerate(mActivity);
        paramsGenerator.put("access_token", access_token);
        paramsGenerator.put("access_token_secret", access_token_secret);
        openAuthVerify(paramsGenerator, Constant.PLATFORM_SDK_LOGIN + "twitter", "twitter_verify_result");
    }

    /**
     * Shared verification request for LINE and Twitter. It follows the Facebook and Google success
     * path: session id, WebSocket address, then the raw reply to the native page under
     * verifyResult. It has no isNvshen branch, so F1GameGetCpOldUid never rewrites these replies.
     */
    private void openAuthVerify(final ParamsGenerate paramsGenerator, String authUrl, final String verifyResult) {
        String paramsStr = paramsGenerator.getHttpParams(authUrl, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsStr);

        String url = paramsGenerator.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback(mActivity.getString(
                XResourceUtil.getStringId(mActivity, "sp_login_loading"))) {

            @Override
            public void onSuccess(String resultStr, Object obj) {
                try {
                    mResponseStr = resultStr;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int statusCode = jsonObject.optInt("status");
                    if (0 == statusCode) {
                        // A user object without wss_host or wss_port makes getString throw before
                        // the session id is stored; errorTip runs, and no result is sent.
                        JSONObject userDate = new JSONObject(jsonObject.optString("user"));
                        String wss_host = userDate.getString("wss_host");
                        String wss_port = userDate.getString("wss_port");
                        String session_id = jsonObject.optString("session_id");
                        MasterAPI.getInstance().setSession_id(session_id);
                        webSocketStart(wss_host, wss_port);
                        Intent intent = new Intent();
                        intent.setAction("com.sp.loginpage");
                        intent.putExtra("Native", verifyResult);
                        intent.putExtra("login_result", resultStr);
                        intent.setPackage(mActivity.getPackageName());
                        mActivity.sendBroadcast(intent);
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTip(e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
            }
        });
    }


    /**
     * 身份认证
     *
     * @param loginResult the login result
     * @param newUid      the new uid
     */
    private void idCardVerify(final LoginResult loginResult, final String newUid) {
        // 认证页通过 JSMethod.onVerifyResult 报告结果, status 为 0 时认证成功, 完成登录
        mActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is shared with every web-page result, so only intents typed
                // idcard_verify are handled.
                if (!"idcard_verify".equals(intent.getStringExtra("type"))) return;
                // Unregisters on the first matching result whatever its status. A non-zero or
                // missing status leaves the login unfinished, and another attempt needs a fresh
                // idCardVerify call.
                mActivity.unregisterReceiver(this);
                if (intent.getIntExtra("status", -1) == 0) {
                    loginComplete(loginResult, newUid);
                }
            }
        }, new IntentFilter("action_js_callback_result"), mActivity.getPackageName() + Constant.RECEIVER_PERMISSION, null);
        // The verification page opens only after the receiver is registered, so its reply has a
        // listener.
        XCommUtil.startWebViewActivity(mActivity, "", Constant.ID_CARD_VERIFY, SPWebviewActivity.class);
    }

    /**
     * 登录完成回调
     *
     * @param loginResult the login result
     * @param password    the password
     */
    private void loginComplete(LoginResult loginResult, String password) {
        // Finishes a login for phoneLogin, login and the ID-card receiver. If the host registered
        // a login callback, session id, token, timestamp and the LoginResult JSON are written to
        // preferences before onSuccess(1, result) runs; without one, none of these are written.
        // The account is saved either way.
        SPCallback<LoginResult> loginCallback = MasterAPI.getInstance().getLoginCallback();
        if (loginCallback != null) {
            String session_id = loginResult.getSession_id();
            String token = loginResult.getToken();
            long timestamp = loginResult.getTimestamp();

            loginResult.setSession_id(session_id);
            loginResult.setUsername(loginResult.getUsername());
            // MasterAPI gets the username only on this branch, when a login callback exists.
            MasterAPI.getInstance().setUsername(loginResult.getUsername());

            //保存session_id
            XPreferenceUtil.savePreference(mActivity, "sessionId", session_id);
            //保存token
            XPreferenceUtil.savePreference(mActivity, "token", token);
            //保存时间戳
            XPreferenceUtil.savePreference(mActivity, "timestamp", timestamp + "");
            //保存个人信息
            XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(loginResult));

            // Runs after the preferences are written, so they already hold the new session when
            // the host is called.
            loginCallback.onSuccess(1, loginResult);
        }

        // Saves under the "cslogin" tag and then sets type "1", which makes login skip the ID-card
        // step next time for this username.
        CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), password, "cslogin");
        Account account = CommonUtil.getLoginAccount(loginResult.getUsername());
        if (account != null) {
            account.setType("1");
            CommonUtil.saveLoginAccount(account, "cslogin");
        }
        // The analytics event is sent before the web page receives the stored reply.
        teaLoginUpload(loginResult.getUsername());
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", mCallbackMethodName);
        // mResponseStr is the login reply stored by the caller's success callback.
        intent.putExtra("resultStr", mResponseStr);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);

        // Native callers also get phone_login on the native page, for phone and password logins
        // alike.
        if ("Native".equals(mCallbackMethodName)) {
            Intent intent1 = new Intent();
            intent1.setAction("com.sp.loginpage");
            intent1.putExtra("Native", "phone_login");
            intent1.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(intent1);
        }

    }

    /**
     * 注册完成回调
     */
    private void registerComplete(boolean isAutoRegist, String username, String password) {
        // Saves the new credentials with the "csregister" tag, then re-saves the account with type
        // "1" under "cslogin", so a later login with these credentials skips the ID-card step.
        CommonUtil.saveLoginAccount(mActivity, username, password, "csregister");
        Account account = CommonUtil.getLoginAccount(username);
        if (account != null) {
            account.setType("1");
            CommonUtil.saveLoginAccount(account, "cslogin");
        }

        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        // Auto (guest) registrations reply as plain h5_result, and typed registrations use
        // h5_result_register; both include the username.
        intent.putExtra("type", isAutoRegist ? "h5_result" : "h5_result_register");
        intent.putExtra("methodName", mCallbackMethodName);
        intent.putExtra("resultStr", mResponseStr);
        intent.putExtra("username", username);
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);

        if ("Native".equals(mCallbackMethodName)) {
            Intent intent1 = new Intent();
            intent1.setAction("com.sp.loginpage");
            intent1.putExtra("Native", "quick_register");
            intent1.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(intent1);
        }
        // Reports to AdSystem as Guest for auto registration and as Account otherwise, always
        // passing true.
        AdSystem.getInstance().upRegister(isAutoRegist ? "Guest" : "Account", username, true);
    }

    /**
     * 注册TEA统计上传
     */
    private void teaRegistUpload(String registType, String uid, boolean isSuccess) {
        // Only a successful registration emits the com.sp.ad broadcast, with ad_params holding a
        // JSON object whose username is uid.
        if (isSuccess) {
            Intent adIntent = new Intent();
            adIntent.setAction("com.sp.ad");
            adIntent.putExtra("ad_type", "ad_register");

            JSONObject temp = new JSONObject();
            try {
                temp.put("username", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adIntent.putExtra("ad_params", temp.toString());
            adIntent.setPackage(mActivity.getPackageName());
            mActivity.sendBroadcast(adIntent);
        }

        // When getAppsFlyerType() is 1, the outcome, success or not, also goes out as
        // tea_agent_register: to the native page for native callers, otherwise to the web page.
        if (MainSDK.getAppsFlyerType() == 1) {
            if ("Native".equals(mCallbackMethodName)) {
                Intent intent1 = new Intent();
                intent1.setAction("com.sp.loginpage");
                intent1.putExtra("Native", "tea_agent_register");
                intent1.putExtra("regist_type", registType);
                intent1.putExtra("is_success", isSuccess);
                intent1.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent1);
            } else {
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "tea_agent_register");
                intent.putExtra("regist_type", registType);
                intent.putExtra("is_success", isSuccess);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }
        }
    }

    /**
     * 登录TEA统计上传
     */
    private void teaLoginUpload(String uid) {
        // Sends a tea_agent event with the username to the web page only when getAppsFlyerType()
        // is 1 and uid is non-empty, so the failure paths that pass "" send nothing.
        if (MainSDK.getAppsFlyerType() == 1) {
            if (!TextUtils.isEmpty(uid)) {
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "tea_agent");
                intent.putExtra("username", uid);
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }
        }
    }
}
