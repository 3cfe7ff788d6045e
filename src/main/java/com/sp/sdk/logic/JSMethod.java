/*
 * Bridge object exposed to page JavaScript in a WebView. Each @JavascriptInterface method copies
 * text, opens an external chat app, or turns a page request into an SDK action. Most navigation
 * and result calls are relayed as broadcasts with action action_js_callback_result and a type
 * extra naming the event. wv_data instead dispatches a JSON request by its numeric type to the
 * shared LoginModel. The Activity passed in serves as the Context for toasts, the clipboard and
 * broadcasts, and is also used to build that LoginModel.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONObject;

public class JSMethod {

    private Activity mContext;

    /**
     * Fetched again from the system service on each copy call rather than cached at construction.
     */
    private ClipboardManager cmb;

    private LoginModel mLoginModel;

    /**
     * One LoginModel per bridge instance, bound to the same Activity, serves every wv_data
     * request.
     */
    public JSMethod(Activity context ) {
        mContext = context ;
        mLoginModel = new LoginModel( mContext );
    }

    @JavascriptInterface
    public void copy(String content) {
        // The toast is shown before the text is stored, so it appears even if setting the
        // clipboard fails.
        Toast.makeText(mContext, "已经复制在剪切板中了哦！", Toast.LENGTH_SHORT).show();
        cmb = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
    }

    @JavascriptInterface
    public void startQQ(String qq) {
        try {
            // The value is appended unencoded to the chat scheme URI. If no app handles the URI,
            // startActivity throws ActivityNotFoundException, which is caught below and reported
            // with a toast.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastLong(mContext, "QQ启动失败,请检查是否安装QQ");
        }
    }

    @JavascriptInterface
    public boolean isSupportH5() {
        return MasterAPI.getInstance().isSupportH5();
    }

    // 同步Cookies
    @JavascriptInterface
    public void syncCookies(int isLogin) {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "syncCookies");
        // The login flag travels as an int extra named inputType, and the type extra syncCookies
        // tells this call apart from the others.
        intent.putExtra("inputType", isLogin);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void setReferer(final String refType) {
        // Stored in preferences before broadcasting, so the referer persists even if no receiver
        // is registered.
        XPreferenceUtil.savePreference(mContext, "referer", refType);
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "wx_referer");
        intent.putExtra("referer", refType);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void onVerifyResult(final int status, final String msg) {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "idcard_verify");
        intent.putExtra("status", status);
        intent.putExtra("msg", msg);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void wv_clipboard(String account) {
        // Unlike copy, the toast here also shows the copied text.
        Toast.makeText(mContext, "已经复制在剪切板中了哦！" + account, Toast.LENGTH_SHORT).show();
        cmb = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(account);
    }

    @JavascriptInterface
    public void wv_cancel_play(String account) {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "cancel_play");
        // The account string goes in the msg extra, the same key onVerifyResult uses for its
        // message.
        intent.putExtra("msg", account);
        mContext.sendBroadcast(intent);
    }

    // 关闭窗口
    @JavascriptInterface
    public void wv_close() {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "close_page");
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void wv_back() {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "back_page");
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void closePaymentPage(Object methodName) {
        // Routes to wv_close, so the page triggers the same close_page broadcast.
        wv_close();
    }

    @JavascriptInterface
    public void wv_data(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optInt returns 0 for a missing or non-numeric type, which falls to the default case
            // and does nothing.
            int type = json.optInt("type");

            ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);

            switch (type) {
                case 1: // 获取验证码
                    mLoginModel.getCode(json, paramsGenerate);
                    break;
                case 2: // 找回密码
                    // step is set to 2 before the request is handed over, overwriting any step the
                    // page sent; case 13 sets it to 1 the same way.
                    json.put("step", "2");
                    mLoginModel.getPassword(json, paramsGenerate, null);
                    break;
                case 3: // 重置密码
                    mLoginModel.modifyPassword(json, null);
                    break;

                case 4: // 绑定手机号
                    mLoginModel.bindingPhone(json, null);
                    break;

                case 5: // 实名认证
                    mLoginModel.bdIDCard(json, null);
                    break;

                case 6: // 登录接口
                    mLoginModel.login(json, paramsGenerate);
                    break;

                case 7: // 获取账号
                    mLoginModel.getAccount(json);
                    break;

                case 8: // 注册
                    mLoginModel.register(json, paramsGenerate);
                    break;

                case 9: // 删除账号记录
                    mLoginModel.deleteAccount(json);
                    break;

                case 10: // 一键注册
                    mLoginModel.quickRegister(json, paramsGenerate);
                    break;

                case 11: // 手机登录
                    mLoginModel.phoneLogin(json, paramsGenerate);
                    break;

                case 12: // 退出登录
                    mLoginModel.logout(json);
                    break;

                case 13: // 发送验证码
                    json.put("step", "1");
                    mLoginModel.getCode2(json, null);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
