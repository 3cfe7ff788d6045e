/*
 * Implements the channel contract for the SDK's own channel by handing the real work to the
 * MasterAPI singleton and the PayWayPopwin payment popup. onCreate keeps the Activity and the
 * config, and login and pay read them later, so onCreate has to run first. login turns MasterAPI's
 * success and failure callbacks into one LoginResult for the game. getCertificationInfo and exit
 * are passed straight through to MasterAPI. The remaining methods have empty bodies.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.view.PayWayPopwin;

/**
 * SDK自有渠道 (SDK_CHANNEL=0)
 * <p>登录、支付、退出、实名信息交给 MasterAPI 自己的流程;
 * 注销、角色信息和生命周期 MainController 已直接交给 MasterAPI, 这里无需再做</p>
 */
public class MasterChannelAPI implements IChannelAPI {

	/**
	 * Set only in onCreate. login and pay dereference these fields, so calling either one before
	 * onCreate throws a NullPointerException.
	 */
	private Activity mActivity;
	private ConfigParams mConfigParams;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback callback) {
		mActivity = activity;
		mConfigParams = configParams;
		// Initialisation cannot fail here, so success code 1 is reported at once and
		// synchronously, before onCreate returns.
		callback.onResult(1, "初始化成功");
	}

	@Override
	public void login(final LoginCallback callback) {
		// The CP params are rebuilt from the config's CP_NAME on every login, so a changed config
		// value takes effect on the next login.
		MasterAPI.getInstance().setCpParams(new CPParams(mConfigParams.getString("CP_NAME")));
		MasterAPI.getInstance().login(mActivity, new SPCallback<LoginResult>() {
			@Override
			public void onStartLogin(int status, String msg) {
			}

			@Override
			public void onSuccess(int status, LoginResult result) {
				// The success status is forced to 1 whatever status MasterAPI reported, so the
				// game only ever sees 1 for success.
				result.setStatus(1);
				callback.onResult(result);
			}

			@Override
			public void onFailure(int errorCode) {
				// A fresh LoginResult is built on failure, so it has no user data, only status 404
				// and a message.
				LoginResult loginResult = new LoginResult();
				loginResult.setStatus(404);
				// Only errorCode 202 counts as a user cancel. Every other code gives the generic
				// failure text.
				loginResult.setMsg(errorCode == 202 ? "用户取消登陆" : "登陆失败");
				callback.onResult(loginResult);
			}
		});
	}

	@Override
	public void logout() {
	}

	@Override
	public void setLogoutListener(LogoutCallback listener) {
	}

	@Override
	public void pay(String productId, String productName, String contentId, String amount, PayCallback callback) {
		// The popup is anchored on the Activity's decor view, so mActivity has to have a window
		// when pay is called.
		new PayWayPopwin(mActivity, -1, productId, productName, contentId, amount, callback)
				.openPopWindow(mActivity.getWindow().getDecorView());
	}

	@Override
	public void setGameData(GameData gameData) {
	}

	@Override
	public void getCertificationInfo(CertificationInfoCallback callback) {
		MasterAPI.getInstance().getCertificationInfo(callback);
	}

	@Override
	public void exit(ExitListener exitListener) {
		MasterAPI.getInstance().exit(exitListener);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onBackPressed(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}
}
