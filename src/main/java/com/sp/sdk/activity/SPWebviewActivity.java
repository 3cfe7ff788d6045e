/*
 * Hosts a WebView whose page calls the SDK through a JSMethod bridge and gets answers back as
 * broadcasts, which the inner receiver handles. File choosing goes through the game activity held
 * by MasterAPI. The page's pending ValueCallback waits in mFilePathCallback until a file_select
 * broadcast or onDestroy answers it. The back button and the back_page broadcast step back through
 * WebView history before closing the page. finish reports failure 202 to the login callback for a
 * login page with no username yet. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.http.PersistentCookieStore;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONObject;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * SDK 网页: 打开 "url" (有 "postData" 时以表单 POST 提交), 标题为 "title"。
 * 页面通过 JSMethod (名为 Constant.NATIVE_INTERFACE) 调用 SDK, SDK 的结果以
 * "action_js_callback_result" 广播回到本页。
 */
public class SPWebviewActivity extends Activity {

	/** 文件选择的请求码, 结果由 MasterAPI.onActivityResult 以 file_select 广播转回 */
	public static final int FILE_SELECT_CODE = 51426;

	private WebView mWebView;
	private String mUrl;
	/** 登录页 (MasterAPI.login 打开): 未完成登录就关闭时, 像原生登录框一样报告 202 */
	private boolean mIsLogin;
	/**
	 * At most one chooser callback waits here. Each callback WebView hands over must be answered
	 * once, so a replaced or abandoned one is given null.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	private JsResultReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(XResourceUtil.getLayoutId(this, "sp_activity_webview"));
		mWebView = findViewById(XResourceUtil.getId(this, "sp_webview"));
		TextView tvTitle = findViewById(XResourceUtil.getId(this, "tv_title"));
		findViewById(XResourceUtil.getId(this, "iv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		mUrl = intent.getStringExtra("url");
		mIsLogin = intent.getBooleanExtra("isLogin", false);
		String postData = intent.getStringExtra("postData");
		tvTitle.setText(intent.getStringExtra("title"));

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
											 FileChooserParams fileChooserParams) {
				// A new chooser request cancels the previous one with null before taking its
				// place.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				// 由游戏Activity发起, 其结果经 MasterAPI 以广播送回
				MasterAPI.getInstance().getActivity().startActivityForResult(fileChooserParams.createIntent(), FILE_SELECT_CODE);
				// Returning true tells WebView the chooser is handled here and the callback will
				// be answered later.
				return true;
			}
		});
		mWebView.addJavascriptInterface(new JSMethod(this), Constant.NATIVE_INTERFACE);

		mReceiver = new JsResultReceiver();
		IntentFilter filter = new IntentFilter("action_js_callback_result");
		// From API 33 the not-exported flag keeps other apps' broadcasts away from the receiver;
		// older versions rely on the permission string below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// 只接收持有本应用签名权限者(即本应用)发出的广播
			registerReceiver(mReceiver, filter, getPackageName() + Constant.RECEIVER_PERMISSION, null);
		}

		// postUrl sends the bytes as a form request body; getBytes uses the platform default
		// charset, which is UTF-8 on Android.
		if (postData != null) {
			mWebView.postUrl(mUrl, postData.getBytes());
		} else {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	public void onBackPressed() {
		// Each back press first undoes one page of in-WebView navigation, and only with no history
		// left does the activity finish.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		SPCallback<LoginResult> loginCallback = MasterAPI.getInstance().getLoginCallback();
		// The report needs all three conditions. A non-login page, a username already set or a
		// missing callback each skip it, so finishing after a successful login reports nothing.
		if (mIsLogin && TextUtils.isEmpty(MasterAPI.getInstance().getUsername()) && loginCallback != null) {
			loginCallback.onFailure(202);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops broadcasts from reaching a WebView that is about to be
		// destroyed.
		unregisterReceiver(mReceiver);
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(null);
			mFilePathCallback = null;
		}
		mWebView.destroy();
		super.onDestroy();
	}

	/**
	 * 把 OkHttp 保存的 cookie 写入 WebView, 使页面与 SDK 共用登录状态
	 */
	private void syncCookies() {
		// getUrl can be null before the first page commits, so the requested url is used instead.
		String pageUrl = mWebView.getUrl() != null ? mWebView.getUrl() : mUrl;
		HttpUrl httpUrl = HttpUrl.parse(pageUrl);
		// HttpUrl.parse gives null for addresses that are not http or https, and then no cookies
		// are copied.
		if (httpUrl == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Cookie cookie : new PersistentCookieStore(this).get(httpUrl)) {
			// Cookie.toString gives the Set-Cookie style text with its attributes, which
			// CookieManager accepts per cookie.
			cookieManager.setCookie(pageUrl, cookie.toString());
		}
		// flush writes the cookies to storage at once instead of waiting for WebView's own
		// schedule.
		cookieManager.flush();
	}

	/**
	 * 接收 SDK 发给网页的结果
	 */
	private class JsResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			// Both result types take the same path: they call the named page function with the
			// result text.
			if ("h5_result".equals(type) || "h5_result_register".equals(type)) {
				String methodName = intent.getStringExtra("methodName");
				String resultStr = intent.getStringExtra("resultStr");
				if (!TextUtils.isEmpty(methodName)) {
					// JSONObject.quote turns the result into a JavaScript string literal with
					// quotes and escapes. For the result {"a":1} the page runs
					// methodName("{\"a\":1}") and receives text that it must parse itself.
					mWebView.loadUrl("javascript:" + methodName + "(" + JSONObject.quote(resultStr) + ")");
				}
			} else if ("close_page".equals(type)) {
				finish();
			} else if ("back_page".equals(type)) {
				onBackPressed();
			} else if ("syncCookies".equals(type)) {
				syncCookies();
			} else if ("file_select".equals(type)) {
				// Only a pending chooser is answered. parseResult gives null for a cancelled
				// result, which tells the page that no file was picked.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(
							intent.getIntExtra("resultCode", RESULT_CANCELED),
							intent.getParcelableExtra("data")));
					mFilePathCallback = null;
				}
			} else if ("idcard_verify".equals(type) && Constant.ID_CARD_VERIFY.equals(mUrl)) {
				// 实名认证页报告了结果 (登录流程另行处理): 提示信息并关闭认证页
				String msg = intent.getStringExtra("msg");
				// An empty or missing message skips the toast, but the page still closes.
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.toastShort(SPWebviewActivity.this, msg);
				}
				finish();
			}
		}
	}
}
