/*
 * Mediates between a game, a channel SDK (IChannelAPI) and the core SDK (MasterAPI), and keeps all
 * shared state in one lazily created singleton. onCreate reads asset configuration, looks up the
 * advertising id on a worker thread, then posts to a Handler that runs initChannel. When the
 * channel reports success, initChannel requests storage permissions, configures Constant,
 * ParamsGenerate and MasterAPI, and notifies the game. Login, pay, logout and exit are routed by
 * SDK_CHANNEL (0 means MasterAPI only) and by MasterAPI.getLoginSys. Pay opens a WebSocket whose
 * listener reports pushed orders through upPay, which skips order ids already persisted under
 * "asynList"; setChannelAPI and onCreate must run before any other call.
 */
package com.sp.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.entity.PushOrderBean;
import com.sp.sdk.http.OkHttp;
import okhttp3.Response;
import com.sp.sdk.http.WsStatusListener;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.logic.MsgBroadcastReceiver;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.master.IGameController;
import okio.ByteString;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.AdvertisingIdClient;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.SensorManagerHelper;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.PayWayPopwin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainController implements IGameController {
	/**
	 * Set in init from NVSHEN_ACCOUNT in plugin_config.properties; when true, login results passed
	 * to the game also carry old_openid.
	 */
	public  boolean isNvshen;
	/**
	 * Stays null until init copies DEBUG_TAG into it, so the first log line in onCreate is written
	 * before the tag exists.
	 */
	private String TAG;
	public static final String APPLE_PAY = "apple";
	public static final String GOOGLE_PAY = "google";
	public static final String NATIVE_PAY = "native";
	public static final String H5_PAY = "h5";
	public static final String PAYPAL_PAY = "paypal";

	private Activity mGameActivity;
	private Bundle mSavedInstanceState;
	private ConfigParams mConfigParams;
	/**
	 * Set through setChannelAPI; onCreate, setLogoutListener, the lifecycle forwarders and every
	 * non-zero SDK_CHANNEL path dereference it.
	 */
	private IChannelAPI mIChannelAPI;
	private MsgBroadcastReceiver mMsgBroadcastReceiver;
	private LogoutCallback mLogoutListener;
	/**
	 * Makes sure SplashActivity is started at most once for this singleton, even if onCreate is
	 * called again.
	 */
	private boolean isRunSplash = false;
	private InitCallback mSPInitCallback;
	private int mScreenOrientation = 0;
	/**
	 * Becomes true as soon as the channel reports code 1, before the permission check; login and
	 * pay refuse to run while it is false.
	 */
	private boolean isInit = false;
	/**
	 * Replaced in initChannel by SDK_CHANNEL from game_config; 0 sends login, logout, pay, exit
	 * and certification to MasterAPI, and any other value uses the channel.
	 */
	private int SDK_CHANNEL = 1;
	public boolean isHasNotReadMsg = false;
	/**
	 * Counts "pong" replies on the WebSocket: the first one starts the heartbeat, and once it has
	 * passed 58 the socket is closed.
	 */
	public int pongCount = 0;

	/**
	 * Order ids already reported by upPay, stored as JSON under the "asynList" preference so a
	 * later push of the same order is skipped; the list shrinks when the server echoes an order
	 * back in a data object.
	 */
	private List<String> asynFailOrderList = new ArrayList<>();
	/**
	 * Pending orders handed to webSocketSconnect; they are drained when a message with ws_id 0 or
	 * 1 arrives.
	 */
	private List<PushOrderBean.DataBean> pushOrderList;

	private MainController() {
	}
	public void setChannelAPI(IChannelAPI mIChannelAPI){
		this.mIChannelAPI = mIChannelAPI;
	};


	/**
	 * Holder idiom: the JVM initializes SPGameControllerHolder on the first call only, which
	 * creates INSTANCE lazily and guards it through class-initialization rules.
	 */
	public static MainController getInstance() {
		return SPGameControllerHolder.INSTANCE;
	}

	private static class SPGameControllerHolder {
		private static final MainController INSTANCE = new MainController();
	}


	/**
	 * Called only from onCreate; it stores the activity, callback and orientation that initChannel
	 * and later calls rely on. Integer.parseInt throws if NVSHEN_ACCOUNT is missing or not a
	 * number, and this happens before the config checks below.
	 */
	private void init(final Activity activity, int screenOrientation, InitCallback callback) {
		mGameActivity = activity;
		String is_nvshen_account = XCommUtil.getAssetPropConfig(activity, "plugin_config.properties").get("NVSHEN_ACCOUNT");
		isNvshen = Integer.parseInt(is_nvshen_account) == 1;
		mSPInitCallback = callback;
		mScreenOrientation = screenOrientation;
		// Fails fast with the package name in the message when either MainSDK configuration has
		// not been loaded, so nothing after this point sees a null config.
		if (MainSDK.getSdkBaseConfig() == null) {
			throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用,其次是检查文件'plugin_config.properties'是否在Assets目录下");
		}
		if (MainSDK.getGameConfig() == null) {
			throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用,其次是检查文件'game_config.properties'是否在Assets目录下");
		}
		mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
		// Constant.TAG is the tag the WebSocket code logs with; the local TAG serves this class's
		// own Log calls.
		Constant.TAG = mConfigParams.getString("DEBUG_TAG");
		TAG = mConfigParams.getString("DEBUG_TAG");
		Log.i(TAG, "start sp init...");
		// The advertising-id lookup runs off the calling thread; whether it succeeds or throws,
		// message 1 is always sent, so channel initialization always follows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "start sp doInBackground...");
				try {
					String advertisingId = AdvertisingIdClient.getAIString(mGameActivity);
					XDeviceManager.getInstance().setOAID(advertisingId);
					Log.i(TAG, "advertisingId:" + advertisingId);
				} catch (Exception e) {
					Log.i(TAG, "advertisingId:" + "Exception=" + e.getMessage());
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that first calls getInstance. Only what == 1 is acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				initChannel();
			}
		}
	};

	/**
	 * Runs from the handler, again from onRequestPermissionsResult when request 102 is granted,
	 * and from the permission dialog's confirm button; each run calls the channel's onCreate
	 * again.
	 */
	private void initChannel() {
		Log.i(TAG, "start sp initChannel...");
		mIChannelAPI.onCreate(mGameActivity, mSavedInstanceState, mConfigParams, new InitCallback() {
			@Override
			public void onResult(final int code,final String msg) {
				// The channel may answer on any thread, and the work below needs the activity
				// (permission requests and resources), so it moves to the UI thread.
				mGameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only code 1 continues; any other code stops here without calling
						// mSPInitCallback.
						if (code == 1) {
							isInit = true;
							String[] Permissions_SDK_LessM = new String[]{
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							};
							String[] permissions_SDK_MAX;
							// READ_EXTERNAL_STORAGE exists only from API 16 (JELLY_BEAN), so older
							// devices request write access alone.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								permissions_SDK_MAX = new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.READ_EXTERNAL_STORAGE
								};
							} else {
								permissions_SDK_MAX = Permissions_SDK_LessM;
							}
							// A false result means a request with code 102 was just made;
							// initialization resumes from onRequestPermissionsResult instead of
							// continuing here.
							if (!PermissionUtils.cheackMorePermissionAndRequest(mGameActivity, permissions_SDK_MAX, 102)) {
								return;
							}
							String game_id = MainSDK.getGameConfig().get("game_id");
							String sp_channel = MainSDK.getGameConfig().get("sp_channel");
							String base_url = mConfigParams.getString("SDK_URL");
							Map<String, String> gameParams = new HashMap<String, String>();
							gameParams.put("game_id", game_id);
							String srtChannel = MainSDK.getGameConfig().get("SDK_CHANNEL");
							// Throws if SDK_CHANNEL is missing from game_config or is not a
							// number.
							SDK_CHANNEL = Integer.parseInt(srtChannel);
							gameParams.put("sp_channel", sp_channel);
							Constant.BASE_URL = base_url;
							// a non-default host gets its own database name
							if (!CommonUtil.getHost("http://sdk.host.example/").equals(CommonUtil.getHost(base_url))) {
								CommonUtil.DB_NAME = CommonUtil.getHost(base_url);
							}
							// The key is used later to encrypt the stored passwords of device
							// accounts.
							ParamsGenerate.ENCRYPT_KEY = mGameActivity.getResources().getString(XResourceUtil.getStringId(mGameActivity, "pupu_client_id"));
							// MasterAPI receives game_id and sp_channel; login and pay later check
							// its getGameParams to decide whether the SDK is initialized.
							MasterAPI.getInstance().init(mGameActivity, gameParams, mScreenOrientation, true);
							// The game learns about success only here, after the permissions are
							// granted and MasterAPI is set up.
							if (mSPInitCallback != null) {
								mSPInitCallback.onResult(code, msg);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Order matters: AdSystem is set up first, init may throw, and the splash decision needs the
	 * mConfigParams that init creates.
	 */
	@Override
	public void onCreate(final Activity activity, final Bundle savedInstanceState, final int screenOrientation, final InitCallback callback) {
		Log.i(TAG, "start sp onCreate");
		mSavedInstanceState = savedInstanceState;
		AdSystem.getInstance().init(activity);
		init(activity, screenOrientation, callback);
		int splashType = mConfigParams.getInt("SDK_SPLASH");
		int animation_switch = XPreferenceUtil.getPreference(mGameActivity, "animation_switch", -1);
		// The splash runs when SDK_SPLASH is 1, 2 or 3, or when the stored animation_switch is 1
		// (it defaults to -1 when absent), and only if no splash has run yet.
		if (!isRunSplash && (animation_switch == 1 || splashType == 1 || splashType == 2 || splashType == 3)) {
			isRunSplash = true;
			Intent intent = new Intent();
			intent.setClass(mGameActivity, SplashActivity.class);
			intent.putExtra("splashImgName", "sp_splash_img");
			intent.putExtra("orientation", screenOrientation);
			mGameActivity.startActivity(intent);

		}
		// The receiver object is kept across calls and registered on this activity for the
		// "com.sp.msg" action; onDestroy unregisters it.
		if (mMsgBroadcastReceiver == null) {
			mMsgBroadcastReceiver = new MsgBroadcastReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sp.msg");
		activity.registerReceiver(mMsgBroadcastReceiver, intentFilter);
		// Each public entry point writes a marker preference keyed by its own name, recording that
		// it was called.
		XPreferenceUtil.savePreference(activity, "onCreate", "已调用");
	}

	/**
	 * Channel results are normalized into a new LoginResult before they reach the game, and
	 * successful logins are saved as local accounts.
	 */
	@Override
	public void login(final LoginCallback callBack) {
		Log.i(TAG, "start sp doLogin...");
		XPreferenceUtil.savePreference(mGameActivity, "login", "已调用");
		// Before initialization completes the game gets status 404 at once, and no login is
		// attempted.
		if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
			if (callBack != null) {
				LoginResult loginResult = new LoginResult();
				loginResult.setMsg("SDK未能正常初始化,请重启游戏");
				loginResult.setStatus(404);
				callBack.onResult(loginResult);
			}
			Log.i(TAG, "Login error: SDK未能初始化");
			return;
		}
		// With SDK_CHANNEL 0 the login system setting is ignored and the core SDK login always
		// runs.
		if (SDK_CHANNEL==0){
			ppLogin(callBack);
			return;
		}
		// Wraps the channel's result: on status 1 it records the username, fetches push orders and
		// reports the login to AdSystem before the game is told.
		LoginCallback listener = new LoginCallback() {
			@Override
			public void onResult(final LoginResult response) {
				LogUtil.d("login  callback  maincontroller \n"+response.toString());
				if (response.getStatus() == 1) {
					MasterAPI.getInstance().setUsername(response.getUsername());
					MasterAPI.getInstance().getPushOrder();
					AdSystem.getInstance().upLogin("",response.getUsername(),true);
					LogUtil.d("login  callback  SUCCESS \n");
				}
				if (callBack != null) {
						mGameActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Throws NumberFormatException if the game id in MasterAPI's
								// params is not numeric.
								int game_id = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
                                // On status 8 the login system is switched, every stored account
                                // of this game without a password gets an encrypted device-uuid
                                // password, the accounts are saved, and ppLogin runs; the game
                                // then gets ppLogin's result instead of status 8.
                                if (response.getStatus() == 8) {
									LogUtil.d("login  callback  CHANGE_LOGIN \n");
									MasterAPI.getInstance().updateLoginSys();
									List<Account> accounts = CommonUtil.getGameAllAccount(game_id);
									for (Account mAccount:accounts ){
										if (TextUtils.isEmpty(mAccount.getPassword())){
											mAccount.setPassword(AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,"1234567890123456", XDeviceManager.getInstance().getUuid(mGameActivity)));
										}
									}
									CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);
									ppLogin(callBack);
                                }else {
                                	// Only the listed fields are copied; is_real_auth is not, and
                                	// old_openid is passed on only when isNvshen is set.
                                	LoginResult mResult = new LoginResult();
									mResult.setUsername(response.getUsername());
									if (isNvshen){
										mResult.setOld_openid(response.getOld_openid());
									}
									mResult.setSession_id(response.getSession_id());
									mResult.setToken(response.getToken());
									mResult.setMoney(response.getMoney());
									mResult.setTimestamp(response.getTimestamp());
									mResult.setMsg(response.getMsg());
									mResult.setStatus(response.getStatus());
									LogUtil.d("login  callback  CHANGE_LOGIN ======222\n"+mResult.toString());
									callBack.onResult(mResult);
                                }
								// On success the account is saved again, keeping the stored
								// password if there is one and otherwise using a newly encrypted
								// device uuid.
								if (response.getStatus() == 1){
									LogUtil.d("login  callback  CHANGE_LOGIN ======444\n");
									Account account = CommonUtil.getLoginAccount(response.getUsername());
                                    if (account==null){
                                    	String pwd = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,"1234567890123456", XDeviceManager.getInstance().getUuid(mGameActivity));
                                    	CommonUtil.saveLoginAccount(mGameActivity,response.getUsername(),pwd,game_id);
									}else {
                                    	CommonUtil.saveLoginAccount(mGameActivity,response.getUsername(),account.getPassword(),game_id);
									}
								}
							}
						});
				}
			}
		};
		// Login system 2 uses the core SDK; 0, 1 and every other value use the channel login.
		int login = MasterAPI.getInstance().getLoginSys();
		switch (login) {
			case 2:
				ppLogin(callBack);
				break;
			case 1:
				mIChannelAPI.login(listener);
				break;
			case 0:
				mIChannelAPI.login(listener);
				break;
			default:
				mIChannelAPI.login(listener);
				break;
		}

	}

	/**
	 * ppLogin登录
	 */

	private void ppLogin(final LoginCallback callBack){
        // The CP name from the config is set on MasterAPI before MasterAPI.login. On success the
        // game gets status 1 with money 0, and on error 8 the flow falls back to the channel
        // login.
        final MasterAPI masterAPI = MasterAPI.getInstance();
        CPParams cpParams = new CPParams(mConfigParams.getString("CP_NAME"));
		masterAPI.setCpParams(cpParams);
		masterAPI.login(mGameActivity, new SPCallback<LoginResult>() {
			@Override
			public void onStartLogin(int status, String msg) {

			}

			@Override
			public void onSuccess(int status, LoginResult result) {
				//回调登录信息
				masterAPI.setUsername(result.getUsername());
				//开启轮播文字
				masterAPI.startScrollText();
				masterAPI.getPushOrder();
				if (callBack != null) {
					LoginResult loginResult = new LoginResult();

					loginResult.setStatus(1);
					loginResult.setMsg("登陆成功");
					loginResult.setMoney(0);
					loginResult.setSession_id(result.getSession_id());
					if (isNvshen){
						loginResult.setOld_openid(result.getOld_openid());
					}
					loginResult.setTimestamp(result.getTimestamp());
					loginResult.setToken(result.getToken());
					loginResult.setUsername(result.getUsername());
					loginResult.setIs_real_auth(result.isIs_real_auth());
					callBack.onResult(loginResult);
					// With buoy 1 the floating view is shown, and a shake re-creates it while a
					// username is still set.
					if (MasterAPI.getInstance().buoy == 1) {
						mGameActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FloatManager.getInstance(mGameActivity).createView();
								SensorManagerHelper sensorManagerUtils = new SensorManagerHelper(mGameActivity);
								sensorManagerUtils.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
									@Override
									public void onShake() {
										if (!TextUtils.isEmpty(MasterAPI.getInstance().getUsername())){
											FloatManager.getInstance(mGameActivity).createView();
										}
									}
								});
							}
						});
					}
					// webSocketSconnect uses this session id when pay opens the socket.
					Constant.Session_id = result.getSession_id();
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// Error 8 switches the login system, removes the floating view and tries the
				// channel login; status 8 from that login again triggers the account repair and
				// ppLogin, as in login.
				if (errorCode == 8) {
					masterAPI.updateLoginSys();
					FloatManager.getInstance(mGameActivity).removeView();
					mIChannelAPI.login(new LoginCallback() {
						@Override
						public void onResult(final LoginResult response) {
							MasterAPI.getInstance().setUsername(response.getUsername());
							if (callBack != null) {
								mGameActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										int game_id = Integer.parseInt(masterAPI.getGameParams().getGameId());
										if (response.getStatus() == 8) {
											masterAPI.updateLoginSys();
											List<Account> accounts = CommonUtil.getGameAllAccount(game_id);
											for (Account mAccount:accounts ){
												if (TextUtils.isEmpty(mAccount.getPassword())){
													mAccount.setPassword(AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,"1234567890123456", XDeviceManager.getInstance().getUuid(mGameActivity)));
												}
											}
											CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);
											ppLogin(callBack);
										}else {
											LoginResult mResult = new LoginResult();
											mResult.setUsername(response.getUsername());
											mResult.setSession_id(response.getSession_id());
											mResult.setToken(response.getToken());
											mResult.setMoney(response.getMoney());
											mResult.setTimestamp(response.getTimestamp());
											mResult.setMsg(response.getMsg());
											mResult.setStatus(response.getStatus());
											callBack.onResult(mResult);
										}
										if (response.getStatus() == 1){
											Account account = CommonUtil.getLoginAccount(response.getUsername());
											if (account==null){
												String pwd = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,"1234567890123456", XDeviceManager.getInstance().getUuid(mGameActivity));
												CommonUtil.saveLoginAccount(mGameActivity,response.getUsername(),pwd,game_id);
											}else {
												CommonUtil.saveLoginAccount(mGameActivity,response.getUsername(),account.getPassword(),game_id);
											}
										}
									}
								});
							}
						}
					});
				}else if (callBack != null) {
					// Any other error code gives the game status 404; code 202 gets the cancel
					// message and all others get the not-initialized message.
					LoginResult loginResult = new LoginResult();
					loginResult.setStatus(404);
					loginResult.setMsg(errorCode == 202 ? "用户取消登陆" : "登陆失败--SDK未初始化");
					callBack.onResult(loginResult);
				}
			}
		});
	}

	/**
	 * WebSocket
	 */
	public  void webSocketSconnect(String Session_id, List<PushOrderBean.DataBean> pushOrderBeanList) {
		// Any open socket is closed before connecting. The URL carries the session id and an empty
		// order_id, and the first ping is scheduled PING_INTERVAL after connecting.
		pushOrderList = pushOrderBeanList;
		String wsk_url = Constant.WEBSOCKET_URL+"session_id="+Session_id+"&order_id=";
		Log.e(Constant.TAG, "WebSocket连接wsk_url--"+wsk_url);
		OkHttp mOkHttp = OkHttp.getInstance(mGameActivity);
		mOkHttp.wbsClose();
		mOkHttp.wbsSconnect(mGameActivity, wsk_url, wsBaseStatusListener);
		mOkHttp.mHandler.sendEmptyMessageDelayed(OkHttp.MSG_FIRST, OkHttp.PING_INTERVAL);
	}

	/**
	 * Handles text frames as JSON; the other callbacks only log.
	 */
	public WsStatusListener wsBaseStatusListener = new WsStatusListener() {

		@Override
		public void onOpen(Response response) {
			super.onOpen(response);
			Log.e(Constant.TAG, "onOpen:");
		}

		@Override
		public void onMessage(String resultStr) {
			super.onMessage(resultStr);
			Log.e(Constant.TAG, "onMessage: resultStr"+resultStr);
			JSONObject mJSONObject;
			try {
				mJSONObject = new JSONObject(resultStr);
				int status = mJSONObject.optInt("status");
				int ws_id = mJSONObject.optInt("ws_id");
				// For ws_id 0 or 1 the persisted id list is reloaded first, so upPay skips orders
				// reported before a restart. The pending list is then drained from the end (size 3
				// gives i = 2, 1, 0), so remove(i) never shifts an index still to be visited.
				if (ws_id ==1||ws_id==0){
					String ASYN_LIST = XPreferenceUtil.getPreference(mGameActivity, "asynList", "");
					if (!TextUtils.isEmpty(ASYN_LIST)) {
						asynFailOrderList = new Gson().fromJson(ASYN_LIST, new TypeToken<List<String>>() {
						}.getType());
					}
					if (pushOrderList != null && pushOrderList.size() > 0){
						LogUtil.d(Constant.TAG,"有异常订单 pushOrderList=="+ pushOrderList.size());
						for (int  i = pushOrderList.size() -1; i >=0;i--){
							PushOrderBean.DataBean dataBean = pushOrderList.get(i);
							String order_id = dataBean.getOrder_id();
							upPay(order_id,dataBean.isSend(),dataBean.isFirst_pay(),dataBean.getAmount());
							OkHttp.getInstance(mGameActivity).wsBaseManager.sendCallBack(order_id);
							pushOrderList.remove(i);
						}
					}
				}
				// Status 0 frames are a pong, a pushed order (top-level order_id) or an
				// acknowledgement (data.order_id), checked in that order.
				if (status ==0){
					String msg = mJSONObject.optString("msg");
					String order_id = mJSONObject.optString("order_id");
					JSONObject obj = mJSONObject.optJSONObject("data");
					if (!TextUtils.isEmpty(msg)&&msg.equals("pong")){
						OkHttp mOkHttp = OkHttp.getInstance(mGameActivity);
						mOkHttp.mHandler.removeMessages(OkHttp.MSG_WAIT_PING);
						// The count is tested before it is incremented: pong 1 sees 0 and starts
						// the heartbeat, and pong 60 sees 59 > 58 and closes the socket. Each pong
						// cancels the pending MSG_WAIT_PING.
						if (pongCount > 58){
							mOkHttp.wbsClose();
						}
						if (pongCount == 0){
							mOkHttp.wsBaseManager.startHeartbeat();
						}
						pongCount++;
					}else if (!TextUtils.isEmpty(order_id)){
						boolean isSend = mJSONObject.optBoolean("send");
						boolean isFirstPay = mJSONObject.optBoolean("first_pay");
						String amount = mJSONObject.optString("amount");
						Log.e(Constant.TAG, "WebSocket  first_pay == "+isFirstPay);
						Log.e(Constant.TAG, "WebSocket  isSend == "+isSend);
						upPay(order_id,isSend,isFirstPay,amount);
						OkHttp.getInstance(mGameActivity).wsBaseManager.sendCallBack(order_id);
					}else if (obj!=null){
						if (!TextUtils.isEmpty(obj.optString("order_id"))&& asynFailOrderList != null && asynFailOrderList.size()>0){
							asynFailOrderList.remove(obj.optString("order_id"));
							saveCacheList();
							if (asynFailOrderList.size() == 0){
								OkHttp.getInstance(mGameActivity).wbsClose();
								LogUtil.d(Constant.TAG, "连接--wbsClose");
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onMessage(ByteString bytes) {
			super.onMessage(bytes);
			Log.e(Constant.TAG, "onMessage   ByteString="+bytes.toString());
		}

		@Override
		public void onClosing(int code, String response) {
			super.onClosing(code, response);
			Log.e(Constant.TAG, "onClosed   code="+code + " + response"+response);
		}

		@Override
		public void onClosed(int code, String response) {
			super.onClosed(code, response);
			Log.e(Constant.TAG, "onClosed   code="+code + " + response"+response);
		}

		@Override
		public void onFailure(Throwable t, Response response) {
			super.onFailure(t, response);
			Log.e(Constant.TAG, "WebSocket连接报错--"+" Throwable: "+t.getMessage()+"   response: "+response);
		}
	};

	/**
	 * Ids already in the list return at once. Otherwise the pay log is sent; only when isSend is
	 * true is the payment uploaded (amount in USD, plus the first-pay event) and the id recorded
	 * and persisted. An id pushed with isSend false is therefore logged again on a repeat push.
	 */
	private void upPay(String order_id,boolean isSend,boolean isFirstPay,String amount){
		if (asynFailOrderList.size() > 0&&asynFailOrderList.contains(order_id))return;
		callbackPayLog(order_id,amount);
		if (isSend){
			MasterAPI mMasterAPI = MasterAPI.getInstance();
			Log.e(Constant.TAG, "WebSocket==  upload af Pay ");
			mMasterAPI.uploadPayInfo(amount,"USD",order_id,true);
			if (isFirstPay){
				Log.e(Constant.TAG, "WebSocket  uploadFirstPay");
				mMasterAPI.uploadFirstPay(amount);
			}
			asynFailOrderList.add(order_id);
			saveCacheList();
		}
	}

	/**
	 * Writes the whole list as a Gson JSON array to the preference that onMessage reads back.
	 */
	private void saveCacheList(){
		XPreferenceUtil.savePreference(mGameActivity, "asynList", new Gson().toJson(asynFailOrderList));
	}

	/**
	 * A new MainModel is created on every call.
	 */
	private void callbackPayLog(String order_id,String amount){
		new MainModel().callBackPayLog(order_id,amount);
	}



	/**
	 * The game's logout listener runs first. The channel logs out too only when SDK_CHANNEL is
	 * non-zero and the login system is 0; MasterAPI always logs out.
	 */
	@Override
	public void logout() {
		Log.i(TAG, "start sp doLogout...");
		XPreferenceUtil.savePreference(mGameActivity, "logout", "已调用");
		if (mLogoutListener != null) {
			mLogoutListener.onResult();
		}
		if (SDK_CHANNEL==0){
			MasterAPI.getInstance().logout();
		}else {
			int login = MasterAPI.getInstance().getLoginSys();
			switch (login) {
				case 0:
					MasterAPI.getInstance().logout();
					mIChannelAPI.logout();
					break;
				default:
					MasterAPI.getInstance().logout();
					break;
			}
		}
	}

	/**
	 * The same listener is kept here and handed to the channel, so mIChannelAPI must already be
	 * set.
	 */
	@Override
	public void setLogoutListener(LogoutCallback listener) {
		XPreferenceUtil.savePreference(mGameActivity, "setLogoutListener", "已调用");
		this.mLogoutListener = listener;
		this.mIChannelAPI.setLogoutListener(listener);

	}

	public LogoutCallback getLogoutListener() {
		return mLogoutListener;
	}

	/**
	 * Checks run in this order: not initialized gives status 404 through callBack, and a missing
	 * server ("" or "-1") or a missing username only shows a Toast and returns without calling
	 * callBack.
	 */
	@Override
	public void pay(final String productId, final String productName, final String contentId, final String amount, final PayCallback callBack) {
		Log.i(TAG, "start sp doPay...");
		String notLoginMsg = mGameActivity.getString(XResourceUtil.getStringId(mGameActivity, "sp_error_code_1"));
		final String noServerMsg = mGameActivity.getString(XResourceUtil.getStringId(mGameActivity, "sp_error_code_3"));
		String notInitMsg = mGameActivity.getString(XResourceUtil.getStringId(mGameActivity, "sp_error_code_2"));
		XPreferenceUtil.savePreference(mGameActivity, "pay", "已调用");
		if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
			if (callBack != null) {
				PayOrder payOrder = new PayOrder();
				payOrder.setMsg(notInitMsg);
				payOrder.setStatus(404);
				callBack.onResult(payOrder);
			}
			Log.i(TAG, "Pay error: SDK未能初始化");
			return;
		}
		String _server = MasterAPI.getInstance().getGameParams().get_server();
		if (TextUtils.isEmpty(_server) || "-1".equals(_server)) {
			Toast.makeText(mGameActivity, noServerMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(MasterAPI.getInstance().getUsername())) {
			Toast.makeText(mGameActivity, notLoginMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		MasterAPI.getInstance().setContent_id(contentId);

		if(!TextUtils.isEmpty(Constant.WEBSOCKET_URL)&&(Constant.WEBSOCKET_URL.startsWith("wss://")
				||Constant.WEBSOCKET_URL.startsWith("ws://"))){
			webSocketSconnect(Constant.Session_id,null);
		}
		// SDK_CHANNEL 0 shows the payment-way popup anchored to the activity's decor view; other
		// values let the channel handle the purchase.
		if (SDK_CHANNEL==0){
			new PayWayPopwin(mGameActivity,-1,productId,productName,contentId,amount, new PayCallback() {
				@Override
				public void onResult(PayOrder order) {
					callBack.onResult(order);
				}
			}).openPopWindow(mGameActivity.getWindow().getDecorView());

		}else {
			mIChannelAPI.pay(productId,productName,contentId,amount,callBack);
		}

	}

	/**
	 * The type and the configured game_name are written into gameData before MasterAPI gets it;
	 * the channel gets it too unless SDK_CHANNEL is 0.
	 */
	@Override
	public void setGameData(GameData gameData,int type) {
		Log.i(TAG, "start sp set gameData...");
		XPreferenceUtil.savePreference(mGameActivity, "setGameData", "已调用");
		gameData.setDataType(type);
		gameData.setGameName(mConfigParams.getString("game_name"));
		MasterAPI.getInstance().setGameData(gameData);
		if (SDK_CHANNEL!=0){
			mIChannelAPI.setGameData(gameData);
		}
	}

	@Override
	public void validUser(String userName, int userType) {
		XPreferenceUtil.savePreference(mGameActivity, "validUser", "已调用");
		MasterAPI.getInstance().validUser(userName, userType);
	}

	@Override
	public void showCertification(CertificationCallback callback) {
		XPreferenceUtil.savePreference(mGameActivity, "showCertification", "已调用");
	}

	/**
	 * Only when anti_addiction is "1" is a real lookup made; otherwise the callback gets a fixed
	 * result of 11 and 18 with a fixed message.
	 */
	@Override
	public void getCertificationInfo(CertificationInfoCallback callback)  {
		if (MasterAPI.getInstance().getConfigInfo().getAnti_addiction().equals("1")){
			if (SDK_CHANNEL==0){
				MasterAPI.getInstance().getCertificationInfo(callback);
			}else {
				mIChannelAPI.getCertificationInfo(callback);
			}
		}else {
			if (callback!=null){
				callback.onResult(11,18,"已成年");
			}
		}
	}

	/**
	 * The channel gets the result before MasterAPI does.
	 */
	@Override
	public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		Log.i(TAG, "start sp onActivityResult");
		XPreferenceUtil.savePreference(mGameActivity, "onActivityResult", "已调用");
		mIChannelAPI.onActivityResult(activity, requestCode, resultCode, data);
		MasterAPI.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
		Log.i(TAG, "start sp onRequestPermissionsResult");
		XPreferenceUtil.savePreference(mGameActivity, "onRequestPermissionsResult", "已调用");
		mIChannelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		// 102 matches the request made in initChannel, and only the first grant result is checked;
		// a grant re-runs initChannel, and a denial shows the explanation dialog.
		if (requestCode == 102) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initChannel();
			}  else {
				String txt_permissiontip = mGameActivity.getString(XResourceUtil.getStringId(mGameActivity, "sp_txt_permissiontip"));
				String txt_permissionerrtip = "无法自动登陆,若要自动登陆请在设置中开启读写权限";
				permission(txt_permissiontip,txt_permissionerrtip);

			}
		}
	}

	/**
	 * Cancel and other buttons are hidden, and the key listener consumes back, so confirm is the
	 * visible path; it re-runs initChannel, which asks for the permissions again. The hidden
	 * buttons would report 404 to the init callback.
	 */
	private void permission(String tipText,final String msg) {
		final MainDialog mainDialog = new MainDialog(mGameActivity);
		mainDialog.setCancelIsGone(true);
		mainDialog.setOhterIsGone(true);
		mainDialog.setTitleText(mGameActivity.getString(XResourceUtil.getStringId(mGameActivity, "sp_txt_permissiontitle")));
		mainDialog.setTipText(tipText);
		mainDialog.setCancelText("否");
		mainDialog.setOtherText("否");
		mainDialog.setConfimText(mGameActivity.getString(XResourceUtil.getStringId(mGameActivity, "txt_user_comfirm")));
		mainDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// consumes every key except search
				return keyCode != KeyEvent.KEYCODE_SEARCH;
			}
		});
		mainDialog.setCanceledOnTouchOutside(false);
		mainDialog.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainDialog.dismiss();
				if (mSPInitCallback != null){
					mSPInitCallback.onResult(404,msg);
				}
			}
		});
		mainDialog.setOnOhterListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainDialog.dismiss();
				if (mSPInitCallback != null){
					mSPInitCallback.onResult(404,"无法初始化SDK,请在设置里启用读取手机权限");
				}
			}
		});
		mainDialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainDialog.dismiss();
				initChannel();
			}
		});
		mainDialog.setCancelable(true);
		mainDialog.show();
	}

	/**
	 * The lifecycle forwarders call the channel first and then MasterAPI; onNewIntent and
	 * onBackPressed reach only the channel.
	 */
	@Override
	public void onStart(Activity activity) {
		Log.i(TAG, "start sp onStart");
		XPreferenceUtil.savePreference(mGameActivity, "onStart", "已调用");
		mIChannelAPI.onStart(activity);
		MasterAPI.getInstance().onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		Log.i(TAG, "start sp onResume");
		XPreferenceUtil.savePreference(mGameActivity, "onResume", "已调用");
		mIChannelAPI.onResume(activity);
		MasterAPI.getInstance().onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		Log.i(TAG, "start sp onPause");
		XPreferenceUtil.savePreference(mGameActivity, "onPause", "已调用");
		mIChannelAPI.onPause(activity);
		MasterAPI.getInstance().onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Log.i(TAG, "start sp onStop");
		XPreferenceUtil.savePreference(mGameActivity, "onStop", "已调用");
		mIChannelAPI.onStop(activity);
		MasterAPI.getInstance().onStop(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		Log.i(TAG, "start sp onRestart");
		XPreferenceUtil.savePreference(mGameActivity, "onRestart", "已调用");
		mIChannelAPI.onRestart(activity);
		MasterAPI.getInstance().onRestart(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "start sp onNewIntent");
		XPreferenceUtil.savePreference(mGameActivity, "onNewIntent", "已调用");
		mIChannelAPI.onNewIntent(activity, intent);
	}

	@Override
	public void onBackPressed(Activity activity) {
		Log.i(TAG, "start sp onBackPressed");
		XPreferenceUtil.savePreference(mGameActivity, "onBackPressed", "已调用");
		mIChannelAPI.onBackPressed(activity);
	}

	/**
	 * Unregisters the receiver registered in onCreate; the field keeps the object, so a later
	 * onCreate registers the same receiver again.
	 */
	@Override
	public void onDestroy(Activity activity) {
		Log.i(TAG, "start sp onDestroy");
		XPreferenceUtil.savePreference(mGameActivity, "onDestroy", "已调用");
		mIChannelAPI.onDestroy(activity);
		MasterAPI.getInstance().onDestroy(activity);
		if (mMsgBroadcastReceiver != null) {
			activity.unregisterReceiver(mMsgBroadcastReceiver);
		}

	}


	/**
	 * The channel's exit is used only when SDK_CHANNEL is non-zero and the login system is 0, and
	 * its result reaches the game only if exitListener is not null; all other cases go to
	 * MasterAPI.exit.
	 */
	@Override
	public void exit(final ExitListener exitListener) {
		Log.i(TAG, "start sp exit...");
		XPreferenceUtil.savePreference(mGameActivity, "exit", "已调用");
		if (SDK_CHANNEL==0){
			MasterAPI.getInstance().exit(exitListener);
		}else {
			int login = MasterAPI.getInstance().getLoginSys();
			switch (login) {
				case 0:
					mIChannelAPI.exit(new ExitListener() {
						@Override
						public void onExit(int rCode, String rMsg) {
							if (exitListener != null) {
								exitListener.onExit(rCode, rMsg);
							}
						}
					});
					break;
				default:
					MasterAPI.getInstance().exit(exitListener);
					break;
			}
		}

	}
}
