/*
 * Lists the calls a channel implementation must handle: setup through onCreate with a config and
 * an init callback, then login, logout, payment, game data, certification info and exit. It also
 * forwards each Activity lifecycle event, permission result and activity result, so an
 * implementation can follow the game Activity's state.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;

/**
 * 渠道接口: MainController 通过它调用当前渠道(SDK自有渠道或第三方渠道)
 */
public interface IChannelAPI {

	/**
	 * Receives the Activity and its saved state along with the config, and reports when setup is
	 * done through the callback.
	 */
	void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback callback);

	void login(LoginCallback callback);

	void logout();

	void setLogoutListener(LogoutCallback listener);

	/**
	 * The amount is passed as a string, as it is in PayOrder and PushOrderBean.
	 */
	void pay(String productId, String productName, String contentId, String amount, PayCallback callback);

	void setGameData(GameData gameData);

	void getCertificationInfo(CertificationInfoCallback callback);

	void exit(ExitListener exitListener);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onRestart(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onBackPressed(Activity activity);

	void onDestroy(Activity activity);
}
