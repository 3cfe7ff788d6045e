/*
 * Singleton entry point for the SDK, holding the session state that every other call reads: the
 * host activity, game parameters, the player's username, CP parameters and server configuration.
 * init must run first: it detects emulators and WebView support, builds mGameParams, requests the
 * remote config and, when SDK_CHANNEL is 0, starts Google in-app billing. Login opens either an H5
 * page or a native dialog depending on nativeStatus. Payments run through paySys, then
 * updatePayInfo to a channel or third-party order, or through googlePay, whose purchase and
 * consume listeners end in server verification, with failures saved for timed retry through
 * googlePayAgain. The host activity must forward onActivityResult and onDestroy so login and
 * billing results are delivered and the billing helper is released.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.IapPayCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.entity.SPPurchase;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.util.IabHelper;
import com.sp.sdk.util.IabResult;
import com.sp.sdk.util.Inventory;
import com.sp.sdk.util.Purchase;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.TimerUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MarqueeTextView;
import com.sp.sdk.view.OverseasLogin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists: the constructor is private and callers obtain it through getInstance.
 */
public class MasterAPI {

	public static final int SDK_VERSION = 3;
	/**
	 * An empty username means nobody is logged in: thirdPay and updatePayInfo refuse to pay while
	 * it is empty, and logout resets it to "".
	 */
	private String username="";
	/**
	 * All network requests (login, config, orders, purchase verification) are delegated to this
	 * model, which receives mActivity as its context.
	 */
	private MainModel mMainModel = new MainModel();
	/** Sdk配置信息 */
	private ConfigInfo mConfigInfo = new ConfigInfo();
	/**
	 * Set by platformLogin, verificationLogin or setCpParams and cleared by logout; paySys refuses
	 * to continue while it is null or has an empty CP name.
	 */
	private CPParams mCpParams;
	/**
	 * Created in init; platformLogin, verificationLogin, startScrollText and updateLoginSys
	 * dereference it without a null check, so init must run before them.
	 */
	private GameParams mGameParams;
	/**
	 * Set through setGameData; thirdPay refuses to pay without it, and googlePay reads the role id
	 * from it.
	 */
	private GameData mGameData;
	/**
	 * Replaced by both init and login; every dialog, toast, broadcast and preference access in
	 * this class uses whichever activity was stored last.
	 */
	private Activity mActivity;
	private SPCallback<LoginResult> mLoginListener;
	private PayOrder mPayOrder;
	private OverseasLogin mSPLoginDialog;
	private WindowManager mManager;
	private boolean isPay = false;
	/**
	 * Only init sets this, and only to true; nothing shown resets it.
	 */
	private boolean isVirtualDevices = false;
	/**
	 * Written by the background task started in init, so it reads false until that task finishes.
	 */
	private boolean isSupportH5 = false;
	public boolean is_real_auth = false;

	public String gameurl = "";

	/**
	 * Starts at 20; GooglePayinit overwrites it with the stored "datatime" value (default 60),
	 * googlePayResult resets it to 60, and googlePayAgain doubles it after each failed recheck.
	 */
	public int dt = 20;
	public int vouchersStatus = 0;
	public int mIsIdcardVerify = 0;
	public int buoy = 0;
	/**
	 * Loaded from the cached login-system file by updateLoginSys; getLoginSys falls back to it
	 * when obtainedStatus is 0.
	 */
	public int mLoginSys = 0;
	/**
	 * 0 means no login system was supplied; see getLoginSys for how this and mLoginSys are
	 * combined.
	 */
	public int obtainedStatus = 0;
	/**
	 * 0 sends login to the H5 page, any other value shows the native dialog; init forces 1 when
	 * the device cannot run H5.
	 */
	public int nativeStatus = 1;
	public static int SCREEN_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Holds the data intent of the most recent onActivityResult call, whatever request produced
	 * it.
	 */
	public Intent mIntent;
	/**
	 * Set by googlePay and answered by googlePayResult; it is a single field, so a newer googlePay
	 * call replaces the listener of an older one.
	 */
	private PayCallback mCallback;
	// 谷歌支付IABUtil
	private IabHelper mHelper;
	private String base64EncodedPublicKey = "";
	private String TAG = "SPSDK";
	/**
	 * Maps an order id to the time in milliseconds of its first upload; uploadPayInfo uses it to
	 * suppress repeat uploads and clears it once it grows past 30 entries.
	 */
	private Map<String, Long> mOrderCache = new HashMap<String, Long>();
	/**
	 * Overwritten with the amount returned by the server when googlePay creates an order.
	 */
	private String amount;
	private String content_id;
	private String session_id;
	/**
	 * The server order id from googlePay, passed as the developer payload of the purchase flow.
	 */
	private String mOrderId;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	//广告商上传首次支付
	public void uploadFirstPay(String amount){
		// The event values are empty here; the amount string is parsed as a double, so a
		// non-numeric amount throws NumberFormatException to the caller.
		JSONObject eventValues = new JSONObject();
		AdSystem.getInstance().upFirstPay(Double.parseDouble(amount), eventValues);
	}

	public void platformLogin(CPParams cpParams,LoginCallback listener){
		this.mCpParams = cpParams;
		// The referer comes from mGameParams, so init must already have run.
		mMainModel.platformLogin(mActivity,cpParams,mGameParams.getReferer(),listener);
	}

	//查询充值订单列表
	public void getPushOrder(){
		mMainModel.getPushOrders(mActivity);
	}
	/**
	 * The holder class is initialised by the JVM on the first call to getInstance, which creates
	 * INSTANCE exactly once.
	 */
	private static class SPMasterAPIHolder {
		private static final MasterAPI INSTANCE = new MasterAPI();
	}

	public static MasterAPI getInstance() {
		return SPMasterAPIHolder.INSTANCE;
	}

	private MasterAPI() {
	}

	/**
	 * Matches the literal request code 1001 that googlePay passes to launchPurchaseFlow, so its
	 * result reaches the RC_REQUEST branch of onActivityResult.
	 */
	static final int RC_REQUEST = 1001;

	/**
	 * A screenOrientation of 0 means "use the activity's current orientation". The steps are
	 * ordered: device checks, an asynchronous WebView probe that requests config when done,
	 * parameter setup, then URL setup before the first request (active), then login-system and
	 * billing setup, which need mGameParams.
	 */
	public void init(Activity context, Map<String, String> apiMaps, int screenOrientation,
			boolean isDebug) {

		this.mActivity = context;
		LogUtil.isDebug = isDebug;
		LogUtil.isDebug = false;
		// Any one of the three device checks is enough to mark the device as virtual.
		if (XDevicesUtil.notHasLightSensorManager(mActivity)
				|| XDevicesUtil.isFeatures()
				|| XDevicesUtil.checkIsNotRealPhone()) {
			isVirtualDevices = true;
		}

		// The WebView package lookups run off the UI thread; onPostExecute runs back on the UI
		// thread and only then requests the config, so isSupportH5 is already decided when the
		// config arrives.
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {

				InstallAppInfo WebviewInfo = XDeviceManager.getInstallAppInfo(
						mActivity, "com.android.webview");
				InstallAppInfo GoogleWebviewInfo = XDeviceManager
						.getInstallAppInfo(mActivity, "com.google.android.webview");
				// An installed Google WebView is accepted at any version; otherwise the system
				// WebView must be installed with at least the given version code.
				if (GoogleWebviewInfo.isInstall()) {
					isSupportH5 = true;
				} else if (WebviewInfo.isInstall()
						&& WebviewInfo.getVersionCode() >= 266108650) {
					isSupportH5 = true;
				} else {
					isSupportH5 = false;
				}
				//native控制权
				if (!isSupportH5) {
					nativeStatus = 1;
				}
				LogUtil.i(Constant.TAG, "WebView是否支持H5: "
						+ isSupportH5);
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				// 配置中的 native 只在支持H5时生效, 故在检测完成后请求配置
				mMainModel.requestConfig(mActivity);
			}
		}.execute();
		LogUtil.i(Constant.TAG, "是否为模拟器: "
				+ isVirtualDevices);

		// A fresh GameParams replaces anything given earlier through setGameParams.
		mGameParams = new GameParams();
		// Missing "game_id" or "sp_channel" keys leave the matching parameter null.
		String game_id = apiMaps.get("game_id");
		String game_ref = apiMaps.get("sp_channel");
		String device_imei = XDeviceManager.getInstance().getUuid(mActivity);
		mGameParams.setGameId(game_id);
		mGameParams.setReferer(game_ref);
		// The "-1" server values mark "no server chosen yet": paySys rejects payment until
		// setGameData supplies a real server id through setServerID.
		mGameParams.setUnion("0");
		mGameParams.setDeveloperServer("-1");
		mGameParams.setAd_param("test");// sp_paramsd广告参数
		mGameParams.setPlatform(3);// 统计用户开启应用的系统
		mGameParams.set_server("-1");
		mGameParams.setServer("-1");
		mGameParams.setDevice_imei(device_imei);
		// Example: passing 0 while the activity is in landscape stores the configuration's
		// landscape value; any other argument is stored unchanged.
		if (screenOrientation == 0) {
			mGameParams.setScreenOrientation(mActivity.getResources()
					.getConfiguration().orientation);
		} else {
			mGameParams.setScreenOrientation(screenOrientation);
		}

		Log.w(Constant.TAG + "_CHANNEL",
				mGameParams.toString());
		// Integer.parseInt throws NumberFormatException if SDK_IDCARD_VERIFY is missing or not
		// numeric, which aborts the rest of init.
		mIsIdcardVerify = Integer.parseInt(MainSDK.getSdkBaseConfig().get(
				"SDK_IDCARD_VERIFY"));
		CommonUtil.initDaoSession(context);

		initUrl();

		mMainModel.active(mActivity);
		updateLoginSys();

		MainSDK.getAppsFlyerType();

		//谷歌支付init
		if(Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"))==0) {
			GooglePayinit();
		}

	}

	/**
	 * Stores the callback only when it is non-null, so a null argument keeps the previously
	 * registered listener.
	 */
	public void login(Activity context, SPCallback<LoginResult> callback) {
		mActivity = context;

		if (callback != null)
			this.mLoginListener = callback;

		if (nativeStatus == 0) {
			//接入H5方式
			String title = "";
			XCommUtil.startWebViewActivity(mActivity, title, Constant.LOGIN_H5, "spsdk", true, null);
		}else {
			// A new dialog is built on every call rather than reusing the previous one.
			mSPLoginDialog = new OverseasLogin(context);
			mSPLoginDialog.show();
		}

	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Local state goes first (CP parameters, username, cookies, floating view, last login type),
	 * then the LINE, Facebook and Google sessions are signed out on a worker thread.
	 */
	public void logout() {
		mCpParams = null;
		username="";
		OkHttp.cleanCookie();
		FloatManager.getInstance(mActivity).removeView();
		FloatManager.getInstance(mActivity).clean();
		//清除上次登录相关存储信息
		XPreferenceUtil.savePreference(mActivity, "last_login_type",0);
		//退出登录 清除Line的session
		new AsyncTask(){

			@Override
			protected Object doInBackground(Object[] params) {
				// The LINE channel id is read from the string resource "line_channel_id".
				String channelId = mActivity.getString(
						XResourceUtil.getStringId(mActivity,
								"line_channel_id"));

				LineApiClientBuilder apiClientBuilder =
						new LineApiClientBuilder(mActivity, channelId);
				LineApiClient lineApiClient = apiClientBuilder.build();
				// A LINE logout failure is only logged; the Facebook and Google sign-outs below
				// still run.
				if(lineApiClient!=null)
					try {
						lineApiClient.logout();
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG,"errmessage=="+e.getMessage());
					}
				//退出登录 清除Facebook的session
				LoginManager.getInstance().logOut();
				//退出登录 清除google的session
				String server_web_client_id = mActivity.getString(XResourceUtil.getStringId(mActivity,
						"server_web_client_id"));
				// The sign-in client is rebuilt with the same options shape (email plus id token
				// for "server_web_client_id") so signOut targets that configuration.
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.requestIdToken(server_web_client_id)
						.build();
				GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
				mGoogleSignInClient.signOut();
				return null;
			}
		}.execute();
	}

	public void setGameParams(GameParams gameParams) {
		this.mGameParams = gameParams;
	}

	public void validUser(String name, int mParamsType) {
		mMainModel.validUser(mActivity, name, mParamsType);
	}

	public SPCallback<LoginResult> getLoginCallback() {
		return mLoginListener;
	}

	public void setPayOrder(PayOrder payOrder) {
		this.mPayOrder = payOrder;
	}

	public void setConfigInfo(ConfigInfo configInfo) {
		this.mConfigInfo = configInfo;
	}

	public ConfigInfo getConfigInfo() {
		return mConfigInfo;
	}

	public Intent getIntent() {
		return mIntent;
	}

	/**
	 * A null argument clears the stored game data and returns. Data types 1 and 2 are handled
	 * identically: the server id is copied into mGameParams and the role data is sent to the
	 * server. Type 3 with a non-empty level reports the level to the ad system when it matches an
	 * entry of the config's report_level list.
	 */
	public void setGameData(GameData gameData) {
		this.mGameData = gameData;
		if (gameData == null)
			return;
		if (mGameData.getDataType() == 1) {
			setServerID(gameData.getServerid());
			mMainModel.enterdata(this.mActivity, gameData, username);
		} else if (mGameData.getDataType() == 2) {
			setServerID(gameData.getServerid());
			mMainModel.enterdata(this.mActivity, gameData, username);
		}

		String level = gameData.getLevel();
		if (!TextUtils.isEmpty(level)) {
			if (gameData.getDataType() == 3) {
				Log.e(Constant.TAG, level);
				try {
					List<Integer> report_level = getConfigInfo()
							.getReport_level();
					if (!(report_level == null || report_level.size() == 0)) {
						for (int i = 0; i < report_level.size(); i++) {
							// The match is a string comparison: with report_level [10, 20], level
							// "20" is reported once, but "020" never matches.
							if (level.equals("" + String.valueOf(report_level.get(i).intValue()))) {
								AdSystem.getInstance().uplevel(
										mActivity, gameData.getLevel());
							}
						}
					} else {
						LogUtil.d(Constant.TAG,"report_level is null or size == 0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return;
	}

	public void initUrl() {
		// Assigns the base H5 address before Constant.updataUrl is called; init calls this before
		// its first request.
		Constant.BASE_H5_URL = "https://h5host.example";
		Constant.updataUrl();
	}

	/**
	 * Preconditions are checked in order, and the first failure is broadcast with its error code
	 * (1001 no game data, 1002 not initialised, 1003 not logged in) without placing an order.
	 */
	public void thirdPay(String amount,String product,String payCallback) {
		if (mGameData == null) {
			XCommUtil.sendBroadcast(mActivity, "无法获取游戏信息请确认已经进入游戏[错误码: 1001]");
			return;
		}
		if (mGameParams == null) {
			XCommUtil.sendBroadcast(mActivity, "游戏没有初始化,请初始化之后再支付[错误码: 1002]");
			return;
		}
		if (TextUtils.isEmpty(username)) {
			XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆之后再支付[错误码: 1003]");
			return;
		}
		mMainModel.thirdPay(mActivity, mGameData,username, amount,product,payCallback);
	}

	public interface osPaySysCallback {

		public void onResult(String status);
	}

	/**
	 * Unlike thirdPay, a missing initialisation here shows a toast and then throws
	 * RuntimeException to the caller.
	 */
	public void osPaySys(String payChannel,osPaySysCallback mCb) {
		if (mGameParams == null) {
			Toast.makeText(mActivity, "[错误码: 1002]游戏未能正常初始化,请重启游戏", Toast.LENGTH_SHORT)
					.show();
			throw new RuntimeException("请初始化SDK");
		}
		mMainModel.osPaySys(mActivity,payChannel,mCb);
	}

	/**
	 * Result codes passed to the listener: status -1 gives 9; status 0 gives 11 for adults and 10
	 * otherwise, with the age. Parse errors and network failures also give 9 with the exception
	 * message. Any other status or is_adult value produces no callback at all.
	 */
	public void getCertificationInfo(final CertificationInfoCallback listener) {
		ParamsGenerate generate = new ParamsGenerate(mActivity);
		String Params = generate.getHttpParams(Constant.ANTI_ADDICTION, 0);
		OkHttpParams okParams = new OkHttpParams();
		okParams.put("data", Params);
		String url = generate.getPrefixURL(Constant.BASE_URL);
		OkHttp.getInstance(mActivity).post(url, okParams, true,
				new OKHttpCallback() {

					@Override
					public void onSuccess(String result, Object object) {
						Log.i(Constant.TAG, result);
						try {
							JSONObject ress = new JSONObject(result);
							// optInt returns 0 for a missing key, so a response without "status"
							// is handled like status 0.
							int status = ress.optInt("status");
							int is_adult = ress.optInt("is_adult");
							int age = ress.optInt("age");
							String msg = ress.optString("msg");
							switch (status) {
							case -1:
								if (listener != null) {
									listener.onResult(9, 0, msg);
								}
								break;

							case 0:
								if (is_adult == 1) {
									if (listener != null) {
										listener.onResult(11, age, msg);
									}
								} else if (is_adult == 0) {
									if (listener != null) {
										listener.onResult(10, age, msg);
									}
								}
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onResult(9, 0, e.getMessage());
							}
						}

					}

					@Override
					public void onFailure(Exception e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onResult(9, 0, e.getMessage());
						}
					}
				});
	}

	/**
	 * Builds a three-button exit dialog. The cancel button, labelled with the logout text, logs
	 * out through MainController; "continue" reports 404; confirm clears the floating view and
	 * reports 1. Dismissing with back triggers no listener call.
	 */
	public void exit(final ExitListener exitListener) {
		final MainDialog dialog = new MainDialog(mActivity);
		dialog.setCancelIsGone(false);
		dialog.setTitleText(mActivity.getString(XResourceUtil.getStringId(mActivity,
				"sp_exit")));
		dialog.setTipText(mActivity.getString(XResourceUtil.getStringId(mActivity,
				"sp_want_to_exit")));
		dialog.setCancelText(mActivity.getString(XResourceUtil.getStringId(mActivity,
				"sp_logout")));
		dialog.setOtherText(mActivity.getString(XResourceUtil.getStringId(mActivity,
				"sp_continue")));
		dialog.setConfimText(mActivity.getString(XResourceUtil.getStringId(mActivity,
				"sp_exit")));
		dialog.setOnCancelListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MainController.getInstance().logout();
			}
		});
		dialog.setOnOhterListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (exitListener != null) {
					exitListener.onExit(404, "继续游戏");
				}
			}
		});
		dialog.setOnConfirmListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatManager.getInstance(mActivity).clean();
				dialog.dismiss();
				if (exitListener != null) {
					exitListener.onExit(1, "游戏正在退出");
				}
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	public GameParams getGameParams() {
		return mGameParams;
	}

	public GameData getGameData() {
		return mGameData;
	}

	public boolean isVirtualDevices() {
		return isVirtualDevices;
	}

	public boolean isSupportH5() {
		return isSupportH5;
	}

	public String getUsername() {
		return username;
	}

	public void setCpParams(CPParams cpParams) {
		mCpParams = cpParams;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setIsPay(boolean isPay) {
		this.isPay = isPay;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getContent_id() {
		return content_id;
	}
	/**
	 * Both the developer server and _server get the same id; paySys and the payment calls read
	 * _server.
	 */
	private void setServerID(String id) {
		if (mGameParams != null) {
			mGameParams.setDeveloperServer(id);// developer_server
			mGameParams.set_server(id);// _server
		}
	}

	/**
	 * Stores the result data, then routes it. The file-chooser result is broadcast separately from
	 * the login results, which go to the login page as one "com.sp.loginpage" broadcast tagged by
	 * provider. Billing results then go to the helper, and finally the RC_REQUEST purchase data is
	 * parsed.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		mIntent = data;
		Log.e("requestCode",requestCode+"");
		if(requestCode == SPWebviewActivity.FILE_SELECT_CODE){//文件选择响应结果
			Intent intent=new Intent();
			intent.setAction("action_js_callback_result");
			intent.putExtra("type","file_select");
			intent.putExtra("resultCode",resultCode);
			intent.putExtra("data",data);
			mActivity.sendBroadcast(intent);
		}

		if(requestCode == OverseasLogin.REQUEST_CODE_LINE_LOGIN) {//Line登录结果广播
			Intent intent=new Intent();
			intent.setAction("com.sp.loginpage");
			intent.putExtra("Native","line_login_result");
			mActivity.sendBroadcast(intent);
		}else if(requestCode == OverseasLogin.REQUEST_CODE_GOOGLE_LOGIN){//google登录结果广播
			Intent intent=new Intent();
			intent.setAction("com.sp.loginpage");
			intent.putExtra("Native","google_login_result");
			intent.putExtra("data",data);
			mActivity.sendBroadcast(intent);
		}else if(requestCode == OverseasLogin.REQUEST_CODE_TWITTER_LOGIN){//twitter登录结果广播
			Intent intent=new Intent();
			intent.setAction("com.sp.loginpage");
			intent.putExtra("Native","twitter_login_result");
			intent.putExtra("requestCode",requestCode);
			intent.putExtra("resultCode",resultCode);
			mActivity.sendBroadcast(intent);
		}else if(requestCode == OverseasLogin.REQUEST_CODE_FACEBOOK_LOGIN){//Facebook登录结果广播
			Intent intent=new Intent();
			intent.setAction("com.sp.loginpage");
			intent.putExtra("Native","facebook_login_result");
			intent.putExtra("data",data);
			intent.putExtra("requestCode",requestCode);
			intent.putExtra("resultCode",resultCode);
			mActivity.sendBroadcast(intent);
		}

		// The same SDK_CHANNEL test as in init; when the helper was never created the method
		// returns here, skipping the RC_REQUEST parsing below.
		if(Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"))==0) {
			//谷歌支付 start
			if (mHelper == null) return;
			// 将支付结果传给IABUtil类处理。如果它能处理，返回true
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				mHelper.handleActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
			//谷歌支付 end
		}

		if (requestCode == RC_REQUEST) {
			// Any failure here, including null result data or malformed purchase JSON, is caught
			// and printed.
			try {
				int response = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				if (resultCode == Activity.RESULT_OK) {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
				}
			}
			catch (Exception e) {
				System.out.println("Failed to parse purchase data.");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lifecycle calls are forwarded to the ad system only for resume and pause; the start, restart
	 * and stop hooks do nothing.
	 */
	public void onResume(Activity activity) {
		AdSystem.getInstance().onResume(activity);
	}

	public void onPause(Activity activity) {
		AdSystem.getInstance().onPause(activity);
	}

	public void onStart(Activity activity) {

	}

	public void onRestart(Activity activity) {
	}

	public void onStop(Activity activity) {

	}

	/**
	 * Dispose errors are printed and ignored; setting mHelper to null afterwards makes the pending
	 * billing listeners return early.
	 */
	public void onDestroy(Activity activity) {
		// 谷歌支付 start
		if (mHelper != null)
			try {
				mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		mHelper = null;
		// 谷歌支付 end
	}

	/**
	 * Posts the game id, app version name and json=1 to the notice endpoint. A notice with status
	 * 1 is shown through runOnUiThread because showScrollText creates views; a failed request is
	 * silently ignored.
	 */
	public void startScrollText() {
        OkHttpParams params = new OkHttpParams();
        params.put("game_id",mGameParams.getGameId());
        params.put("version", XDeviceManager.getVersionName(mActivity));
        params.put("json",1);
        OkHttp.getInstance(mActivity).post(Constant.SCROLL_TEXT_URL, params, new OKHttpCallback<Notice>() {
            @Override
            public void onSuccess(String result, final Notice data) {
                if(data.getData() != null) {
					if (data.getData().getStatus() == 1) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showScrollText(data.getData());
							}
						});
					}
				}
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

	/**
	 * Times are in seconds. The notice is shown only when start <= now < end: with start 1000, end
	 * 1600 and now 1300, it shows and remainingSeconds is 300. Type 2 opens a dialog, type 1 a
	 * floating marquee, and other types do nothing.
	 */
	public void showScrollText(final Notice.DataBean data) {
		final MainDialog dialog;
		long nowTime = System.currentTimeMillis() / 1000;
		long endTime = data.getEnd_time();
		long remainingSeconds = (endTime - nowTime);

		if (nowTime < data.getStart_time() || nowTime >= endTime) {
			return;
		}

		switch (data.getType()) {
			case 2://Dialog
				dialog = new MainDialog(mActivity);
				dialog.setCancelIsGone(true);
				dialog.setOhterIsGone(true);
				dialog.setTipText(data.getNotice());
				dialog.setTitleText("公告");
				dialog.setConfimText("查看详情");

				dialog.setOnConfirmListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XCommUtil.startWebViewActivity(mActivity,
								mActivity.getString(XResourceUtil.getStringId(mActivity, "title_bulletin")),
								data.getLink(),
								SPWebviewActivity.class);
						dialog.dismiss();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
				break;
			case 1://Scroll
				// The layout and its three views are looked up by resource name, so these names
				// must exist in the host app's resources.
				final View view = View.inflate(mActivity, XResourceUtil.getLayoutId(mActivity,"sp_marquee_text_layout"), null);
				final MarqueeTextView auto_scroll_text = view.findViewById(XResourceUtil.getId(mActivity,"auto_scroll_text"));
				final LinearLayout gotoWebview = view.findViewById(XResourceUtil.getId(mActivity, "goto_webview"));
				final ImageView close_marquee = view.findViewById(XResourceUtil.getId(mActivity,"close_marquee"));
				// When scrolling stops (status false), the link to the details page is hidden.
				auto_scroll_text.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
					@Override
					public void onScrollStatus(boolean status) {
						if(!status){
							gotoWebview.setVisibility(View.GONE);
						}
					}
				});
				auto_scroll_text.setText(data.getNotice());
				auto_scroll_text.setCircleTimes(5);
				auto_scroll_text.setSpeed(80);
				auto_scroll_text.startScrollShow();
				auto_scroll_text.run();
				gotoWebview.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = data.getLink();
						XCommUtil.startWebViewActivity(mActivity,
								mActivity.getString(XResourceUtil.getStringId(mActivity, "title_bulletin")),
								url,
								SPWebviewActivity.class);
					}
				});

				close_marquee.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoWebview.setVisibility(View.GONE);
						mManager.removeView(view);
					}
				});

				// The window manager is kept in a field so the close button and the timer can
				// remove the view; a second marquee overwrites it.
				mManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
						40,PixelFormat.TRANSLUCENT);
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

				mManager.addView(view,params);
				// For the example above the timer runs 300 × 1000 = 300000 ms with one-second
				// ticks, which do nothing; on finish the view is removed only if the close button
				// has not already detached it.
				new CountDownTimer(remainingSeconds * 1000, 1000) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						gotoWebview.setVisibility(View.GONE);
						if (view.isAttachedToWindow()) // the close button may have removed it
							mManager.removeView(view);


					}
				}.start();
				break;
			default:
				break;
		}
	}

	public int getObtainedStatus(){
		//native控制权
		return obtainedStatus ;
	}

	public int getNativeStatus(){
		return nativeStatus;
	}

	/**
	 * Like platformLogin, it records the CP parameters and needs mGameParams from init for the
	 * referer.
	 */
	public void verificationLogin(CPParams cpParams, LoginCallback loginListener) {
		this.mCpParams = cpParams;
		mMainModel.verificationLogin(mActivity,cpParams,mGameParams.getReferer(),loginListener);

	}

	/**
	 * Same as the full overload with no CP parameters; null is forwarded to channelPay as mparams.
	 */
	public void reqPayOrder(String amount,String currency_amount,String product, String productName,PayCallback payListener ) {

		reqPayOrder( amount, currency_amount, product, productName,null, payListener);
	}

	/**
	 * paySys validates the session first; only when the model reports a pay status does the
	 * callback store it in payStatus and continue to updatePayInfo. If validation fails,
	 * payListener is never called.
	 */
	public void reqPayOrder(final String amount,final String currency_amount,final String product, final String productName, final CPParams mparams,final PayCallback payListener ) {
		paySys(new PaySysResult() {
			@Override
			public void onResult(int status) {
				payStatus = status;
				updatePayInfo(amount, currency_amount, product, productName, mparams,payListener);
			}
		});
	}

	/**
	 * Static and shared across all orders: 0 selects channelPay and any other value selects
	 * thirdPay. It holds whatever the last paySys result was.
	 */
	public static int payStatus;

	public interface PaySysResult{
		public void onResult(int status);
	}

	/**
	 * Checks run in order: no mGameParams shows a toast and throws; a missing CP name, or a server
	 * that is empty or still "-1", shows a toast and returns without calling payResult.
	 */
	public void paySys(PaySysResult payResult ) {
		String tip1 =mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_error_code_5"));
		String tip2 =mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_error_code_6"));
		String tip3 =mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_error_code_7"));

		if (mGameParams == null) {
			Toast.makeText(mActivity, tip1, Toast.LENGTH_SHORT).show();
			throw new RuntimeException("请初始化SDK");
		}

		if (mCpParams == null || TextUtils.isEmpty(mCpParams.getCpName())) {
			Toast.makeText(mActivity, tip2, Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(mGameParams.get_server())
				|| "-1".equals(mGameParams.get_server())) {
			Toast.makeText(mActivity, tip3, Toast.LENGTH_SHORT).show();
			return;
		}

		mMainModel.paySys(mActivity,payResult);
	}

	/**
	 * Requires a logged-in username; otherwise it only broadcasts a tip. On the channel path it
	 * reads mCpParams and the server from mGameParams, which paySys has already checked.
	 */
	private void updatePayInfo(final String amount, String currency_amount,
			String content_id, final String desc, final CPParams mparams,final PayCallback mycallback) {
		if (!TextUtils.isEmpty(username)) {
			if(payStatus == 0){
				mMainModel.channelPay(this.mActivity, amount, currency_amount,
						content_id, desc, mparams, mCpParams.getCpName(),
						mCpParams.getCPData(), username, mGameParams.get_server(), mycallback);
			}else{//1:三方支付
				thirdPay( amount, desc,currency_amount);
			}
		} else {
			String tip = "您还没登陆,请登陆后支付";
			XCommUtil.sendBroadcast(mActivity, tip);
		}
	}
	/**
	 * Example: with game id 12 the file is BASE_FILE_PATH + "/sp_12_login_sys.json" and its
	 * "status" becomes mLoginSys (0 when absent). A missing file or invalid JSON leaves the
	 * previous value.
	 */
	public void updateLoginSys(){
		String loginSysFile = FileManagerUtils.BASE_FILE_PATH + "/sp_"+mGameParams.getGameId()+"_login_sys.json";
		if(FileManagerUtils.exists(loginSysFile)){
			String cache = FileManagerUtils.readFile(loginSysFile);
			JSONObject jo;
			try {
				jo = new JSONObject(cache);
				mLoginSys = jo.optInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates an empty order lazily, so this never returns null.
	 */
	public PayOrder getPayOrder() {
		if(mPayOrder == null) {
			mPayOrder = new PayOrder();
		}
		return mPayOrder;
	}

	/**
	 * In review mode obtainedStatus is returned even when it is 0. Otherwise a non-zero
	 * obtainedStatus wins: obtainedStatus 0 with mLoginSys 2 returns 2, and obtainedStatus 3
	 * returns 3.
	 */
	public int getLoginSys() {
		//当应用在审核模式下使用obtainedStatus作为登录方式
		if(MainSDK.isReview){
			return obtainedStatus;
		}else{
			//不在审核模式时当获取根据初始化返回登录方式为空时使用既往登录方式
			return  (obtainedStatus == 0 ? mLoginSys : obtainedStatus);
		}
	}

	// ****************google方法**************//
	public void GooglePayinit() {
		// The public key comes from the game config under "base64EncodedPublicKey" and is handed
		// to the helper that is created next.
		base64EncodedPublicKey = (String) MainSDK.getGameConfig().get(
				"base64EncodedPublicKey");

		// 初始化IABUtil支付对象
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// 开始设置，这是异步操作
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// On setup failure it returns before iap_is_ok, dt or the timer are touched. On
			// success it queries the inventory so a purchase left unconsumed can be finished,
			// loads dt from the "datatime" preference (default 60) and starts the retry timer.
			public void onIabSetupFinished(IabResult result) {
				Log.i(TAG, "初始化完成.");
				if (!result.isSuccess()) {
					Log.e(TAG, "Problem setting up in-app billing:初始化失败 " + result);
					return;
				}
				iap_is_ok = true;
				if (mHelper == null)
					return;
				Log.i(TAG, "Google初始化成功.");
				if (iap_is_ok) {
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					Log.i(TAG, "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
				}
				dt = (Integer) XPreferenceUtil.getPreference(mActivity, "datatime", 60);
				TimerUtils.getInstance().start();
			}
		});
	}

	/**
	 * Set to true only by a successful billing setup.
	 */
	boolean iap_is_ok = false;

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// 有效载荷未做校验，始终视为有效
		return true;
	}

	/**
	 * Example: first call at t=0 uploads and records 0; a call at 60 s is skipped; a call at 200 s
	 * uploads because 200000 > 180000. The stored time stays 0, so every later call also uploads.
	 * The cache is cleared when it exceeds 30 entries, forgetting all recorded orders.
	 */
	public void uploadPayInfo(String amount, String currency, String orderId, boolean isSuccess) {
		if(mOrderCache == null){
			mOrderCache = new HashMap<String, Long>();
		}
		long now = System.currentTimeMillis();
		Long time = mOrderCache.get(orderId);
		if(time == null){
			mOrderCache.put(orderId,now);
			appsFlyerPurchaseUpload(amount,currency,orderId,isSuccess);
			Log.i(Constant.TAG,"初次上报成功");
		}else{
			if(now - time >  180000){
				appsFlyerPurchaseUpload(amount,currency,orderId,isSuccess);
				Log.i(Constant.TAG,"3分钟后重新上报成功");
			}
		}
		if(mOrderCache.size() > 30){
			mOrderCache.clear();
			Log.i(Constant.TAG,"上报订单号缓存到达上限,将清空订单缓存");
		}
	}

	/**
	 * An empty currency defaults to "USD". The amount is parsed as a double inside the try, so a
	 * non-numeric amount is printed and nothing is uploaded.
	 */
	private void appsFlyerPurchaseUpload(String amount, String currency, String orderId, boolean isSuccess){
		if(TextUtils.isEmpty(currency)){
			currency="USD";
		}
		try {
			JSONObject eventValue = new JSONObject();
			eventValue.put("currency_amount", amount);
			eventValue.put("currency", currency);
			eventValue.put("content_id", this.content_id);
			if(!TextUtils.isEmpty(orderId)) eventValue.put("order_id", orderId);
			eventValue.put("is_success", isSuccess);
			AdSystem.getInstance().upPay(Double.parseDouble(amount),eventValue);
			Log.i(Constant.TAG,"AppsFlyer Purchase Upload :   amount = " + amount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sends the purchase JSON and signature to the server for verification. Status 0 reports a
	 * PayOrder with status 1. Any other status reports status 404, saves a copy of the purchase
	 * for retry, sets dt to 60 and restarts the timer. An unparsable response is only logged and
	 * the callback is not called.
	 */
	public void googlePayResult(Purchase purchase) {
			mMainModel.iapPay(mActivity, purchase.getOriginalJson(),
					purchase.getSignature(),new GooglePayResult(){

					//Google支付后台进行订单验证后返回结果

							@Override
							public void onResult(String result) {
							try {
								JSONObject object = new JSONObject(result);
								int status = object.optInt("status");
								String msg = object.optString("msg");
								switch (status) {
									case 0:
										PayOrder porder = new PayOrder();//支付成功
										porder.setStatus(1);
										porder.setMsg("支付成功");
										if(mCallback != null){
											mCallback.onResult(porder);
										}
										break;
									default:
										PayOrder pdorder = new PayOrder();//订单验证不通过
										pdorder.setStatus(404);
										pdorder.setMsg("支付失败:" + msg);
										if(mCallback != null){
											mCallback.onResult(pdorder);
										}
										//支付不通过的再次保存
										SPPurchase spp = new SPPurchase();
										spp.setItemType(purchase.getItemType());
										spp.setDeveloperPayload(purchase.getDeveloperPayload());
										spp.setOrderId(purchase.getOrderId());//api订单号
										spp.setOriginalJson(purchase.getOriginalJson());
										spp.setPackageName(purchase.getPackageName());
										spp.setPurchaseState(purchase.getPurchaseState());
										spp.setPurchaseTime(purchase.getPurchaseTime());
										spp.setSignature(purchase.getSignature());
										spp.setSku(purchase.getSku());
										spp.setToken(purchase.getToken());
										CommonUtil.savePayPurchase(mActivity,spp);
										dt = 60;
										TimerUtils.getInstance().stop();
										TimerUtils.getInstance().start();
										break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(Constant.TAG + "_ERROR", "错误提示,数据解析异常");

							}
							}
						});
	}

	//支付后台回调未返回结果的再次请求

	public void googlePayAgain(SPPurchase sp) {
		// The purchase time is in milliseconds; a null time leaves the saved purchase untouched,
		// while one at least 172800000 ms old is deleted and the timer stopped without contacting
		// the server.
		long now = System.currentTimeMillis();
		Long time = sp.getPurchaseTime();
		if(time == null)
			return;
		if(now - time >= 172800000 ){ //支付时间超过2天 不在验证，停止定时
			CommonUtil.deletePurchase(sp.getOrderId());
			TimerUtils.getInstance().stop();
			return;
		}
		// The request is sent when either the JSON or the signature is present, not only when both
		// are.
		if(!TextUtils.isEmpty(sp.getOriginalJson())||!TextUtils.isEmpty(sp.getSignature())) {
			mMainModel.iapPay(mActivity, sp.getOriginalJson(),
					sp.getSignature(), new GooglePayResult() {
						@Override
						public void onResult(String result) {
							try {
								JSONObject object = new JSONObject(result);
								int status = object.optInt("status");
								String msg = object.optString("msg");
								switch (status) {
									case 0:
										CommonUtil.deletePurchase(sp.getOrderId());//删除GP订单
										XPreferenceUtil.savePreference(mActivity, "datatime", 60);
										TimerUtils.getInstance().stop();
										break;
									default:
										// Each failed recheck doubles dt, 60 → 120 → 240, and
										// persists it as "datatime", so the next GooglePayinit
										// starts from the doubled value; a success resets the
										// preference to 60.
										dt += dt;//验证不通过，延长重试间隔
										TimerUtils.getInstance().stop();
										TimerUtils.getInstance().start();
										XPreferenceUtil.savePreference(mActivity, "datatime", dt);
										break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(Constant.TAG + "_ERROR", "错误提示,数据解析异常");

							}
						}
					});
		}
	}


	/**
	 * Receives the raw server response string; both purchase paths parse "status" and "msg" from
	 * it.
	 */
	public interface GooglePayResult{
		public void onResult(String msg);
	}

	// 购买完成后的回调
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Ignored once the helper is disposed. Failures show a toast and stop. Only a purchase
		// whose SKU equals purchaseId, the product googlePay last launched, is consumed, and the
		// consume listener then triggers server verification.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);

				Toast.makeText(mActivity, "Error purchasing: " + result, 0).show();
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.e(TAG, "Error purchasing. Authenticity verification failed.");

				Toast.makeText(mActivity, "Error purchasing. Authenticity verification failed.",
						0).show();
				return;
			}

			Log.i(TAG, "购买完成.");

			String skuitems = purchase.getSku();
			if (skuitems.equals(purchaseId)) {
				Log.i(TAG, "购买的是" + purchase.getSku());
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (Exception e) {
					Log.e(TAG,"Error consuming gas. Another async operation in progress.");
				}
			}
		}
	};
	/**
	 * Static, so it holds the last launched product across instances; googlePay also persists it
	 * as "purchaseId" so the inventory check can find it after a restart.
	 */
	static String purchaseId="";

	// 查询库存完成后的回调，消耗未处理的购买
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		// Runs after billing setup and reads the persisted "purchaseId" (this local shadows the
		// static field). If that product is still owned, it is consumed, which leads to server
		// verification; otherwise nothing happens.
		public void onQueryInventoryFinished(IabResult result,Inventory inventory) {

			Log.i(TAG, "查询库存完成.");
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.e(TAG, "查询库存失败: " + result);

				return;
			}

			Log.i(TAG, "查询库存成功.");
			String purchaseId = (String) XPreferenceUtil.getPreference(mActivity, "purchaseId", "");
			Purchase checkPurchase = inventory.getPurchase(purchaseId);
			if (checkPurchase != null && verifyDeveloperPayload(checkPurchase)) {
				try {
					mHelper.consumeAsync(inventory.getPurchase(purchaseId),mConsumeFinishedListener);
				} catch (Exception e) {
					Log.e(TAG,"Error consuming gas. Another async operation in progress.");
				}
				return;
			}
			Log.i(TAG, "初始库存查询完成；启用主用户界面.");
		}
	};

	// 消耗完成后的回调
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only a successful consume goes on to googlePayResult for server verification; a failed
		// consume is logged and the purchase is not reported.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i(TAG, "消耗完。购买（Purchase）： ");
			if (mHelper == null)
				return;
			if (result.isSuccess()) {
				Log.i(TAG, "消费成功。Provisioning.");
				googlePayResult(purchase);
			} else {
				Log.e(TAG, "Error while consuming: " + result);
			}
		}
	};

	/**
	 * Stores the callback and content id, then asks the server for an order using the role id,
	 * username and server. mGameData must be set beforehand because its role id is read here.
	 */
	public void googlePay(final String oprice, final String desc, final String content_id,
						  final String oprodName,  final PayCallback callback) {
		mCallback = callback;
		this.content_id = content_id;
		mMainModel.iapPayOrder(mActivity, oprice, desc, content_id, oprodName,
				mGameData.getRoleId(), username, mGameParams.get_server(),new IapPayCallback(){
				@Override
					public void onResult(String result) {
						try {
							JSONObject object = new JSONObject(result);
							int retCode = object.optInt("status");
							// getString throws JSONException when "msg" is missing; the outer
							// catch only prints it, so no toast or purchase flow follows.
							String retMsg = object.getString("msg");
							if (retCode == 0) {
								//订单号 返回的
								mOrderId = object.getString("order_id");
								//支付的真实金额 返回的
								amount = object.optString("amount");
								LogUtil.d(Constant.TAG, "order_id===========" + mOrderId);
								LogUtil.d(Constant.TAG, "amount===========" + amount);
								try {
									purchaseId = content_id;//商品标识id
									// If the helper was never created or another billing operation
									// is running, the exception is caught and its message shown as
									// a toast. In that case purchaseId has been updated but is not
									// persisted.
									mHelper.launchPurchaseFlow(mActivity,purchaseId, 1001, mPurchaseFinishedListener, mOrderId);
									XPreferenceUtil.savePreference(mActivity,"purchaseId",purchaseId);
								} catch (Exception e) {
									Log.e(TAG, "无法完成谷歌支付 "+e.getMessage());
									Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
								}

							} else {
							 Toast.makeText(mActivity,retMsg,Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}


}
