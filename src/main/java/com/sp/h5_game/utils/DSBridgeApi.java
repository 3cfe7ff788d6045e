/*
 * Lets a page or native code start an SDK login and passes the outcome to the SPCallback given at
 * construction. login first reports the start through onStartLogin with status 0 and the caller's
 * methodName. It then asks MainController to log in on the activity's UI thread. When that answer
 * arrives, status 1 becomes onSuccess(1, result), and any other status goes to onFailure with that
 * status as the error code.
 */
package com.sp.h5_game.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.LoginResult;

/**
 * 游戏页面与SDK之间的桥: 页面(或原生按钮)通过它发起SDK登录
 */
public class DSBridgeApi {

    private Activity mActivity;
    private SPCallback<LoginResult> mCallback;

    public DSBridgeApi(Activity activity, SPCallback<LoginResult> callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * 登录; methodName 标明由谁发起(例如 "relogin"), 原样交给 onStartLogin
     */
    @JavascriptInterface
    public void login(final String methodName) {
        mCallback.onStartLogin(0, methodName);
        // 页面调用时在 JS 线程, 登录界面需要在主线程打开
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainController.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(LoginResult result) {
                        // Only exactly 1 counts as success; a status of 0 or 2, for example, is
                        // passed on unchanged as the failure code.
                        if (result.getStatus() == 1) {
                            mCallback.onSuccess(1, result);
                        } else {
                            mCallback.onFailure(result.getStatus());
                        }
                    }
                });
            }
        });
    }
}
