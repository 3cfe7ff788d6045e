/*
 * Declares the calls a game makes into the SDK: setup through onCreate with a screen orientation
 * and an InitCallback, login and logout, payment, game data reporting, identity checks, exit, and
 * the forwarding of each Activity lifecycle, result and permission event. Every method returns
 * void, so outcomes reach the game only through the callback or listener objects passed in.
 * onCreate takes the InitCallback, so it is the call that has to come before the others.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;

/**
 * 游戏调用SDK的接口
 */
public interface IGameController {

	void onCreate(Activity activity, Bundle savedInstanceState, int screenOrientation, InitCallback callback);

	void login(LoginCallback callBack);

	void logout();

	void setLogoutListener(LogoutCallback listener);

	/**
	 * amount is passed as a String, so any parsing or validation of the price is left to the
	 * implementation.
	 */
	void pay(String productId, String productName, String contentId, String amount, PayCallback callBack);

	/**
	 * Unlike IChannelAPI.setGameData, this call carries an extra int type alongside the GameData.
	 */
	void setGameData(GameData gameData, int type);

	void validUser(String userName, int userType);

	void showCertification(CertificationCallback callback);

	void getCertificationInfo(CertificationInfoCallback callback);

	void exit(ExitListener exitListener);

	/**
	 * Hosts forward these events from their own Activity so that an implementation can see the
	 * results of screens or permission requests it started.
	 */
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
