/*
 * Presents the overseas sign-in dialog and drives guest, Facebook, Google, Twitter and LINE logins
 * from it. Each entry point first requires the agreement box to be checked, then either reuses a
 * token the provider SDK already holds or starts that SDK's login flow through LoginModel. A
 * broadcast receiver listening for "com.sp.loginpage" is the return path: it hands raw SDK results
 * back to the SDKs, and it turns server verification JSON into a LoginResult that loginComplete
 * persists and reports. The method that succeeded is stored under LAST_LOGIN_KEY, and the next
 * time the dialog opens it is replayed after a three-second countdown unless the user switches
 * account.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the view and the controller for login. It shares mLoginModel, mLoginCallback and
 * the SDK clients between the click handlers, the countdown timer and the broadcast receiver.
 */
public class OverseasLogin extends BaseDialog {

    /**
     * Created in processLogic. login() posts what == 404 messages to it, so processLogic must run
     * before a guest login response arrives.
     */
    private Handler mHandler;
    private LinearLayout mLlManualLogin, mLlDivider, mLlOhterLogin;
    private RelativeLayout mRLGuestLogin, mRLAutoLogin;
    private ImageView mIvClose,  mIvFacebookLogin, mIvGoogleLogin, mIvTwitterLogin, mIvLineLogin;
    private CheckBox mCbAgreement;

    private TextView mTvAgreement,mTvAutoLoginUsername,mTvChangeAccount;
    /**
     * The host Activity. It is used for resources, preferences, startActivityForResult and
     * receiver registration, so SDK activity results are delivered to that Activity and not to
     * this dialog.
     */
    private Activity mContext;
    private LoginButton ivFacebookLoginbutton;
    private SignInButton ivGoogleLoginbutton;
    /**
     * Created in initFacebook. It receives the Facebook activity result forwarded by the receiver
     * and dispatches it to the callback registered on LoginManager.
     */
    private CallbackManager mCallbackManager;
    private LoginPageReceiver mLoginPageReceiver;
    /**
     * Created only by ttLogin. The receiver forwards Twitter results to it only when it is
     * non-null.
     */
    private TwitterAuthClient mTwitterAuthClient;
    private com.twitter.sdk.android.core.Callback<TwitterSession> mTwitterCallback;
    private LoginModel mLoginModel;
    /**
     * Taken from MasterAPI when the dialog is constructed. It may be null, and every use checks
     * for that.
     */
    private SPCallback<LoginResult> mLoginCallback;
    /**
     * This preference holds one of the REQUEST_CODE_* values below. When it is absent it reads as
     * 0, which matches no case, so manual login is shown.
     */
    public static final String LAST_LOGIN_KEY = "last_login_type";
    /**
     * The REQUEST_CODE_* constants serve two purposes: they are Activity request codes for Google
     * (6) and LINE (7), and they are the stored last-login markers for all five methods.
     */
    public static final int REQUEST_CODE_GUEST_LOGIN = 8;

    public static final String LOGIN_RESULT_LINE = "line_login_result";

    public static final int REQUEST_CODE_LINE_LOGIN = 7;
    private LineApiClient mLineApiClient;

    public static final String LOGIN_RESULT_GOOGLE = "google_login_result";

    public static final int REQUEST_CODE_GOOGLE_LOGIN = 6;
    private GoogleSignInClient mGoogleClient;
    public static final String LOGIN_RESULT_FACEBOOK = "facebook_login_result";
    /**
     * 0xface is 64206. Like the others, it is only used here as the stored marker for a Facebook
     * login.
     */
    public static final int REQUEST_CODE_FACEBOOK_LOGIN = 0xface;
    public static final int REQUEST_CODE_TWITTER_LOGIN = 140;
    public static final String LOGIN_RESULT_TWITTER = "twitter_login_result";
    /**
     * Started by processLogic when a previous login exists. It is cancelled by the change-account
     * link and by back/close so that the automatic login does not fire.
     */
    private CountDownTimer mCountDownTimer;
    public OverseasLogin(Activity context) {
        super(context, 1f);
        // processLogic builds a fresh LoginModel again, so the SDK callbacks use that later
        // instance.
        mLoginModel = new LoginModel(context);
        mLoginCallback = MasterAPI.getInstance().getLoginCallback();
        mContext =  context;
    }

    @Override
    protected void loadLayout() {
        // Layouts and ids are looked up by name through XResourceUtil and not through generated R
        // constants. The names here must match the resources shipped with the host app.
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_overeseas_login_dialog"));
    }
    /**
     * findViewById
     */
    @Override
    protected void findViewById() {
        // Each id is resolved by name at runtime. A misspelled name gives an id that finds no
        // view, and the resulting null field fails later in setListener or processLogic.
        mRLGuestLogin = findViewById(XResourceUtil.getId(mContext, "rl_guest_login"));
        mRLAutoLogin = findViewById(XResourceUtil.getId(mContext, "rl_auto_login"));
        mLlManualLogin = findViewById(XResourceUtil.getId(mContext, "ll_manual_login"));
        mLlDivider = findViewById(XResourceUtil.getId(mContext, "ll_divider"));
        mLlOhterLogin = findViewById(XResourceUtil.getId(mContext, "ll_ohter_login"));
        mIvClose = findViewById(XResourceUtil.getId(mContext, "iv_close"));
        mCbAgreement = findViewById(XResourceUtil.getId(mContext, "cb_agreement"));
        mTvAgreement = findViewById(XResourceUtil.getId(mContext, "tv_agreement"));
        mTvChangeAccount = findViewById(XResourceUtil.getId(mContext, "tv_change_account"));
        mTvAutoLoginUsername = findViewById(XResourceUtil.getId(mContext, "tv_auto_login_username"));
        mIvFacebookLogin = findViewById(XResourceUtil.getId(mContext, "iv_facebook_login"));
        ivFacebookLoginbutton= findViewById(XResourceUtil.getId(mContext, "iv_facebook_loginbutton"));
        ivGoogleLoginbutton= findViewById(XResourceUtil.getId(mContext, "iv_google_loginbutton"));
        mIvGoogleLogin = findViewById(XResourceUtil.getId(mContext, "iv_google_login"));
        mIvTwitterLogin = findViewById(XResourceUtil.getId(mContext, "iv_twitter_login"));
        mIvLineLogin = findViewById(XResourceUtil.getId(mContext, "iv_line_login"));
    }

    /**
     * set listener
     */
    @Override
    protected void setListener() {
        // The hidden Facebook LoginButton and Google SignInButton get no listeners. Only the image
        // views start logins.
        mRLGuestLogin.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIvFacebookLogin.setOnClickListener(this);
        mIvGoogleLogin.setOnClickListener(this);
        mIvTwitterLogin.setOnClickListener(this);
        mIvLineLogin.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mTvChangeAccount.setOnClickListener(this);
    }
    /**
     * click event
     */
    @Override
    public void onClick(View view) {
        // Ids are resolved by name again on every click and compared in order. The first match
        // wins, and an unmatched view does nothing.
        if (view.getId() == XResourceUtil.getId(mContext, "rl_guest_login")) {
            guestLogin();
        }else if(view.getId() == XResourceUtil.getId(mContext, "iv_google_login")){
            googleLogin();
        }else if(view.getId()== XResourceUtil.getId(mContext,"iv_facebook_login")){
            facebookLogin();
        }else if(view.getId()== XResourceUtil.getId(mContext,"iv_twitter_login")){
            ttLogin();
        }else if(view.getId()== XResourceUtil.getId(mContext,"iv_line_login")){
            lineLogin();
        }else if(view.getId()==XResourceUtil.getId(mContext,"tv_agreement")){
            // The agreement URL comes from the server config. When it is empty, the built-in
            // Constant.CUSTOMER_AGREEMENT is opened instead, and the title is always left empty.
            String url = MasterAPI.getInstance().getConfigInfo().getUser_protocol_url();
            String title = "";
            if(TextUtils.isEmpty(url)){
                url = Constant.CUSTOMER_AGREEMENT;
            }
            XCommUtil.startWebViewActivity(mContext,title,url,"spsdk",false,null);
        }else if (view.getId() == XResourceUtil.getId(mContext, "iv_close")) {
            onBackPressed();
        }else if (view.getId()== XResourceUtil.getId(mContext,"tv_change_account")){
            // Switches from the auto-login panel to the manual buttons. The timer is cancelled so
            // the remembered method does not start three seconds after the user chose to change
            // account.
            mRLAutoLogin.setVisibility(View.GONE);
            mLlManualLogin.setVisibility(View.VISIBLE);
            if(mCountDownTimer!=null){
                mCountDownTimer.cancel();
            }
        }
    }

    @Override
    protected void processLogic() {
        mLoginModel = new LoginModel(mContext);
        // All four SDKs are initialised before the countdown can fire. Without this, an automatic
        // googleLogin or lineLogin would find mGoogleClient or mLineApiClient still null.
        initFacebook();
        initTwitter();
        initGoogle();
        initLine();
        // Defaults to 0 when no login has been stored, and 0 falls into the default branch below.
        int lastLogin = XPreferenceUtil.getInstance(mContext).getInt(LAST_LOGIN_KEY,0);
        // The interval equals the total of 3000 ms, so onTick does nothing useful. Only onFinish
        // matters, and it runs once about three seconds after start().
        mCountDownTimer = new CountDownTimer(3000,3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Replays the remembered method through the same entry points as a click. The
                // agreement checkbox is therefore still required, and otherwise only a toast
                // appears.
                switch (lastLogin) {
                    case REQUEST_CODE_GUEST_LOGIN:
                        guestLogin();
                        break;
                    case REQUEST_CODE_FACEBOOK_LOGIN:
                        facebookLogin();
                        break;
                    case REQUEST_CODE_GOOGLE_LOGIN:
                        googleLogin();
                        break;
                    case REQUEST_CODE_TWITTER_LOGIN:
                        ttLogin();
                        break;
                    case REQUEST_CODE_LINE_LOGIN:
                        lineLogin();
                        break;
                    default:
                        mRLAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        // For a remembered method, this shows the auto-login panel with the method name coloured
        // through an HTML font tag followed by the loading text, then starts the countdown. With
        // nothing remembered, the manual buttons are shown and the timer is never started.
        switch (lastLogin){
            case REQUEST_CODE_GUEST_LOGIN:{
                mRLAutoLogin.setVisibility(View.VISIBLE);
                mLlManualLogin.setVisibility(View.GONE);
                String loginWay = mContext.getString(XResourceUtil.getStringId(mContext,"sp_guest_login"));
                String content = "<font color='#DB5961'>"+loginWay+"</font>"+"  "+mContext.getString(XResourceUtil.getStringId(mContext,"sp_login_loading"));
                mTvAutoLoginUsername.setText(Html.fromHtml(content));
                mCountDownTimer.start();
            }break;
            case REQUEST_CODE_GOOGLE_LOGIN:{
                mRLAutoLogin.setVisibility(View.VISIBLE);
                mLlManualLogin.setVisibility(View.GONE);
                String loginWay = mContext.getString(XResourceUtil.getStringId(mContext,"sp_google_login"));
                String content = "<font color='#DB5961'>"+loginWay+"</font>"+"  "+mContext.getString(XResourceUtil.getStringId(mContext,"sp_login_loading"));
                mTvAutoLoginUsername.setText(Html.fromHtml(content));
                mCountDownTimer.start();
            }break;
            case REQUEST_CODE_TWITTER_LOGIN:{
                mRLAutoLogin.setVisibility(View.VISIBLE);
                mLlManualLogin.setVisibility(View.GONE);
                String loginWay = mContext.getString(XResourceUtil.getStringId(mContext,"sp_twitter_login"));
                String content = "<font color='#DB5961'>"+loginWay+"</font>"+"  "+mContext.getString(XResourceUtil.getStringId(mContext,"sp_login_loading"));
                mTvAutoLoginUsername.setText(Html.fromHtml(content));
                mCountDownTimer.start();

            }break;
            case REQUEST_CODE_LINE_LOGIN:{
                mRLAutoLogin.setVisibility(View.VISIBLE);
                mLlManualLogin.setVisibility(View.GONE);
                String loginWay = mContext.getString(XResourceUtil.getStringId(mContext,"sp_line_login"));
                String content = "<font color='#DB5961'>"+loginWay+"</font>"+"  "+mContext.getString(XResourceUtil.getStringId(mContext,"sp_login_loading"));
                mTvAutoLoginUsername.setText(Html.fromHtml(content));
                mCountDownTimer.start();
            }break;
            case REQUEST_CODE_FACEBOOK_LOGIN:{
                mRLAutoLogin.setVisibility(View.VISIBLE);
                mLlManualLogin.setVisibility(View.GONE);
                String loginWay = mContext.getString(XResourceUtil.getStringId(mContext,"sp_facebook_login"));
                String content = "<font color='#DB5961'>"+loginWay+"</font>"+"  "+mContext.getString(XResourceUtil.getStringId(mContext,"sp_login_loading"));
                mTvAutoLoginUsername.setText(Html.fromHtml(content));
                mCountDownTimer.start();
            }break;
            default:{
                mRLAutoLogin.setVisibility(View.GONE);
                mLlManualLogin.setVisibility(View.VISIBLE);
            }break;
        }
        // The no-argument Handler binds to the calling thread's Looper. Because processLogic runs
        // on the UI thread, the toast in case 404 is shown from there, even though login() posts
        // to it from an HTTP callback.
        mHandler = new Handler() {
            LoginResult obj;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Bundle bundle = (Bundle) msg.obj;
                        String userName = bundle.getString("userName");
                        String password = bundle.getString("password");
                        break;
                    case 404:
                        // msg.obj is the server's message or the exception text, and it is
                        // displayed as is.
                        CommonUtil.showMessage(mContext, (String) msg.obj);
                        break;
                }
            }
        };
        // Requests the list of enabled login methods. The receiver's "login_way_quest" branch is
        // what applies such a list to the buttons.
        mLoginModel.loginWay();
    }
    private void initFacebook() {
        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create();
        // These permissions are set on the hidden LoginButton widget. The login flow itself is
        // started by mLoginModel.fbLogin().
        ivFacebookLoginbutton.setReadPermissions("email", "public_profile", "user_friends");
        //获取登录结果
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        Log.e("Facebook：", "success");
                        String accToken = loginResult.getAccessToken().getToken() ;
                        String appId = loginResult.getAccessToken().getApplicationId();
                        String userId = loginResult.getAccessToken().getUserId() ;
                        mLoginModel.fbVerification(accToken);
                    }

                    @Override
                    public void onCancel() {
                        Log.e("Facebook：", "cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("Facebook：", e.toString());
                    }
                });
    }
    /**
     * facebook登录入口 开始
     */
    private void facebookLogin() {
        // Each login entry point starts with this same check. An unchecked agreement shows a toast
        // and aborts before any SDK is touched.
        if(!mCbAgreement.isChecked()){
            ToastUtils.toastLong(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_need_check_agreement")));
            return;
        }
        //AccessToken 类用来表示访问令牌信息，并在一段时间内保留访问信息
        // 如果有访问令牌说明用户已经登录过
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A stored, unexpired Facebook token skips the Facebook UI and goes straight to server
        // verification. A missing or expired token starts a new SDK login.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();//登陆状态

        if (!isLoggedIn) {
            mLoginModel.fbLogin();
        }else{
            String token = accessToken.getToken();
            mLoginModel.fbVerification(token);
        }
    }
    private void initTwitter() {
        // The consumer key and secret are read from string resources of the host app.
        String ttConsumerKey  =mContext.getString(XResourceUtil.getStringId(mContext,"twitter_consumer_key"));
        String ttConsumerSecret = mContext.getString(XResourceUtil.getStringId(mContext,"twitter_consumer_secret"));
        // Twitter.initialize sets up the SDK for the whole process. Logging and debug mode are
        // switched on here.
        TwitterConfig config = new TwitterConfig.Builder(mContext)
                .logger(new DefaultLogger(Log.DEBUG))//enable logging
                .twitterAuthConfig(new TwitterAuthConfig(ttConsumerKey,ttConsumerSecret))//pass the app Consumer KEY and Secret
                .debug(true)//enable debug mode
                .build();
        //initialize twitter
        Twitter.initialize(config);
    }

    private void initGoogle() {
        // requestIdToken with this web client id is what makes acct.getIdToken() in the receiver
        // return a token for googleVerification. Without it, the token would be null.
        String idClient = mContext.getString(XResourceUtil.getStringId(mContext,"server_web_client_id"));
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(idClient)
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleClient = GoogleSignIn.getClient(mContext, gso);
    }

    private void initLine() {
        final String channelId = mContext.getString(XResourceUtil.getStringId(mContext,"line_channel_id"));

        // This client is only used by lineLogin to read the currently stored LINE access token.
        mLineApiClient = new LineApiClientBuilder(mContext, channelId).build();
    }

    private void googleLogin() {
        if(!mCbAgreement.isChecked()){
            ToastUtils.toastLong(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_need_check_agreement")));
            return;
        }
        // The result arrives in the host Activity's onActivityResult under request code 6. The
        // receiver reads it back through MasterAPI.getIntent() when a "google_login_result"
        // broadcast arrives.
        Intent signInIntent = mGoogleClient.getSignInIntent();
        mContext.startActivityForResult(signInIntent,REQUEST_CODE_GOOGLE_LOGIN);
    }

    private void ttLogin(){
        if(!mCbAgreement.isChecked()){
            ToastUtils.toastLong(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_need_check_agreement")));
            return;
        }
        // A new auth client and callback are made on every attempt. The receiver forwards Twitter
        // activity results to the most recent one.
        mTwitterAuthClient = new TwitterAuthClient();
        mTwitterCallback = new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                String userName = result.data.getUserName();
                String userId = result.data.getUserId()+"";
                Log.i("userName",userName);
                Log.i("userId",userId);
                TwitterAuthToken authToken = result.data.getAuthToken();
                // Only the OAuth token and secret go to the server. The username and user id are
                // logged and nothing more.
                mLoginModel.twitterVerify(authToken.token, authToken.secret);
            }
            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();

            }
        };
        mLoginModel.TtLogin(mTwitterAuthClient,mTwitterCallback);
    }

    private void lineLogin() {
        if(!mCbAgreement.isChecked()){
            ToastUtils.toastLong(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_need_check_agreement")));
            return;
        }
        // When getCurrentAccessToken returns null or carries no data, the exception is swallowed
        // and accessToken stays empty. Either case falls through to the full LINE login.
        LineApiResponse<LineAccessToken> response = mLineApiClient.getCurrentAccessToken();
        String accessToken = "";
        try {
            accessToken = response.getResponseData().getTokenString();
        }catch (Exception e){}
        if (response != null && !TextUtils.isEmpty(accessToken)) {
            /*Verify line access token*/
            mLoginModel.lineVerify(accessToken);
        } else {
            //启动 Line SDK 由其核发授权信息
            String channelId = mContext.getString(XResourceUtil.getStringId(mContext,"line_channel_id"));
            // Requests only the PROFILE scope. The result returns to the host Activity under
            // request code 7 and is then processed in the receiver's LINE_LOGIN_RESULT branch.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    mContext, channelId, new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
            mContext.startActivityForResult(loginIntent, REQUEST_CODE_LINE_LOGIN);
        }
    }
    private void guestLogin() {
        if(!mCbAgreement.isChecked()){
            ToastUtils.toastLong(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_need_check_agreement")));
            return;
        }
        // A stored guest account with both username and password is logged in directly. Otherwise
        // a new account is requested with method_name "Native", and the receiver's
        // "quick_register" branch logs it in afterwards.
        Account account = CommonUtil.getLastLoginAccount();
        if(account!=null&&(!TextUtils.isEmpty(account.getUserName()))&&(!TextUtils.isEmpty(account.getPassword())) ){
            login(account.getUserName(),account.getPassword());
        }else{
            JSONObject object = new JSONObject();
            try {
                object.put("method_name", "Native");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mLoginModel.quickRegister(object, new ParamsGenerate(mContext));
        }
    }

    /**
     * Performs the guest account login against Constant.BASE_URL. The username and password are
     * packed by ParamsGenerate into a single "data" form field, and the loading message is shown
     * while the request runs.
     */
    private void login(String username,String password) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);
        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);

        String params = paramsGenerate.getHttpParams(Constant.LOGIN, 1);

        OkHttpParams okParams = new OkHttpParams();
        okParams.put("data", params);
        final String URL = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        String loadingMsg = mContext.getString(XResourceUtil.getStringId(mContext, "sp_login_loading"));
        OkHttp.getInstance(mContext).post(URL, okParams, true, new OKHttpCallback<LoginUserInfo>(loadingMsg) {
            @Override
            public void onSuccess(String result, LoginUserInfo data) {
                Message msg = new Message();
                // Status 0 means success. Any other status is shown as a toast through mHandler's
                // what == 404 branch.
                if (data.getStatus() == 0) {
                    String phone = data.getUser().getPhone();
                    String idCard = data.getUser().getId_card();
                    // The phone and id card are cached in preferences. A non-empty id card is what
                    // marks the account as real-name authenticated below.
                    XPreferenceUtil.savePreference(mContext, "phone", phone);
                    XPreferenceUtil.savePreference(mContext, "id_card", idCard);
                    String wss_host = data.getUser().getWss_host();
                    String wss_port = data.getUser().getWss_port();
                    if(!TextUtils.isEmpty(wss_host)){
                        if(wss_host.startsWith("wss://")){
                            Constant.WEBSOCKET_URL = wss_host + ":" + wss_port+Constant.WEBSOCKET_URLDATA;
                        }else{
                            Constant.WEBSOCKET_URL = "wss://" + wss_host + ":" + wss_port+Constant.WEBSOCKET_URLDATA;
                        }
                    }

                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(data.getStatus());
                    loginResult.setUsername(data.getUser().getUsername());
                    if(MainController.getInstance().isNvshen){
                        // On the guest path, old_openid is filled with the username, whereas
                        // loginReultHandle uses the server's old_openid field.
                        loginResult.setOld_openid(data.getUser().getUsername());
                    }
                    loginResult.setSession_id(data.getSession_id());
                    loginResult.setToken(data.getUser().getToken());
                    loginResult.setMsg(data.getMsg());
                    loginResult.setTimestamp(data.getTimestamp());
                    loginResult.setIs_real_auth(!TextUtils.isEmpty(idCard));
                    loginResult.setRegister(data.isRegister());
                    MasterAPI.getInstance().is_real_auth = !TextUtils.isEmpty(idCard);
                    MasterAPI.getInstance().setSession_id(data.getSession_id());
                    // The password is passed on so loginComplete can store it for the next guest
                    // login. "Guest" is the account type reported on registration.
                    loginComplete(loginResult, password,"Guest");

                } else {
                    msg.what = 404;
                    msg.obj = data.getMsg();
                    mHandler.sendMessage(msg);
                }

            }
            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                // Network or parse failures reach the user the same way as server errors, through
                // a what == 404 message.
                Message message = new Message();
                message.what = 404;
                message.obj = exception.getMessage();
                mHandler.sendMessage(message);
            }

        });
    }
    /**
     * Finishes every successful login. If a callback exists, it persists the session id, token,
     * timestamp and the whole LoginResult as JSON, then calls onSuccess with code 1. The account
     * is saved and the dialog dismissed in every case. The ad system is sent a registration event
     * when the server marked the account as new, and a plain login event otherwise.
     */
    private void loginComplete(LoginResult loginResult, String password,String bindAccountType) {
        if (mLoginCallback != null) {
            String sessionId = loginResult.getSession_id();
            String token = loginResult.getToken();
            long timestamp = loginResult.getTimestamp();

            loginResult.setSession_id(sessionId);
            loginResult.setUsername(loginResult.getUsername());
            MasterAPI.getInstance().setUsername(loginResult.getUsername());

            XPreferenceUtil.savePreference(mContext, "sessionId", sessionId);
            XPreferenceUtil.savePreference(mContext, "token", token);
            XPreferenceUtil.savePreference(mContext, "timestamp", timestamp + "");
            Gson gson = new Gson();
            String loginInfo = gson.toJson(loginResult);

            XPreferenceUtil.savePreference(mContext, "loginInfo", loginInfo);
            mLoginCallback.onSuccess(1, loginResult);
        }
        // Social logins pass an empty password here, so only guest logins leave a reusable
        // password for guestLogin.
        CommonUtil.saveLoginAccount(mContext,loginResult.getUsername(),password,"cslogin");

        OverseasLogin.this.dismiss();
        if(loginResult.isRegister()){
            // bindAccountType is "Guest", "Line", "Twitter", "Google" or "Facebook", depending on
            // the caller. Plain logins send an empty type instead.
            AdSystem.getInstance().upRegister(bindAccountType,loginResult.getUsername(),true);
        }else{
            AdSystem.getInstance().upLogin("",loginResult.getUsername(),true);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The receiver only exists while the dialog is started. Results broadcast after onStop are
        // not received.
        registerLoginPageReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterLoginPageReceiver();
    }
    /**
     * 注册广播接收器
     */
    private void registerLoginPageReceiver() {
        // The null check keeps a second onStart from registering a duplicate receiver.
        if(mLoginPageReceiver == null){
            mLoginPageReceiver = new LoginPageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sp.loginpage");
            // On API 33 and above, the receiver is registered as not exported. Below that, only
            // senders holding the package-prefixed Constant.RECEIVER_PERMISSION can deliver to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mLoginPageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // 只接收持有本应用签名权限者(即本应用)发出的广播
                mContext.registerReceiver(mLoginPageReceiver, intentFilter, mContext.getPackageName() + Constant.RECEIVER_PERMISSION, null);
            }
        }
    }

    /**
     * 取消注册广播接受者
     */
    private void unRegisterLoginPageReceiver() {
        // The receiver is nulled after unregistering. Both onStop and onBackPressed call this
        // method, and unregistering the same receiver twice would throw IllegalArgumentException.
        if (mLoginPageReceiver != null){
            mContext.unregisterReceiver(mLoginPageReceiver);
            mLoginPageReceiver = null;
        }
    }

    /**
     * Each argument is a View visibility constant applied to one provider icon. When all four are
     * GONE, the row and its divider are hidden too. For example, GONE for all four collapses the
     * "other login" area, while a single VISIBLE value keeps it.
     */
    public void showLoginWay(@Visibility int facebook, @Visibility int google, @Visibility int twitter, @Visibility int line) {
        mIvFacebookLogin.setVisibility(facebook);
        mIvGoogleLogin.setVisibility(google);
        mIvTwitterLogin.setVisibility(twitter);
        mIvLineLogin.setVisibility(line);

        if(facebook == View.GONE && google == View.GONE &&twitter == View.GONE&&line == View.GONE){
            mLlOhterLogin.setVisibility(View.GONE);
            mLlDivider.setVisibility(View.GONE);
        }else{
            mLlOhterLogin.setVisibility(View.VISIBLE);
            mLlDivider.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Retained only in source and declaring no allowed values, so the compiler does not check the
     * arguments it marks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {}
    /**
     * 接收外部传递的登录结果
     */
    public class LoginPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // getAction() is dereferenced directly, so the branch relies on the filter only
                // delivering the "com.sp.loginpage" action.
                if (intent.getAction().equals("com.sp.loginpage")) {

                    String loginResult = intent.getStringExtra("Native");
                    if ("quick_register".equals(loginResult)) {
                        // Logs in with the account the quick registration is expected to have
                        // saved. The last-login type is set to guest even when no account is
                        // found.
                        Account account = CommonUtil.getLastLoginAccount();
                        if(account!=null){
                            String username = account.getUserName();
                            String password = account.getPassword();
                            login( username , password);
                        }
                        XPreferenceUtil.savePreference(mContext,LAST_LOGIN_KEY,REQUEST_CODE_GUEST_LOGIN);
                    } else if ("line_verify_result".equals(loginResult)) {
                        String result = intent.getStringExtra("login_result");

                        // The result is processed before the last-login marker is written. If
                        // parsing throws, the marker is not updated.
                        loginReultHandle(result,"Line");
                        XPreferenceUtil.savePreference(mContext,LAST_LOGIN_KEY,REQUEST_CODE_LINE_LOGIN);
                    } else if ("twitter_verify_result".equals(loginResult)) {
                        String result = intent.getStringExtra("login_result");
                        loginReultHandle(result,"Twitter");
                        XPreferenceUtil.savePreference(mContext,LAST_LOGIN_KEY,REQUEST_CODE_TWITTER_LOGIN);
                    } else if ("google_verify_result".equals(loginResult)) {
                        String result = intent.getStringExtra("login_result");
                        loginReultHandle(result,"Google");
                        XPreferenceUtil.savePreference(mContext,LAST_LOGIN_KEY,REQUEST_CODE_GOOGLE_LOGIN);
                    } else if ("facebook_verify_result".equals(loginResult)) {
                        String result = intent.getStringExtra("login_result");
                        loginReultHandle(result,"Facebook");
                        XPreferenceUtil.savePreference(mContext,LAST_LOGIN_KEY,REQUEST_CODE_FACEBOOK_LOGIN);
                    } else  if("error_tip".equals(loginResult)){
                        // Returns to the manual buttons so that a failed automatic login does not
                        // leave the loading panel on screen.
                        mRLAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        String msg = intent.getStringExtra("msg");
                        ToastUtils.toastLong(mContext, msg);
                    }else if ("tea_agent_register".equals(loginResult)) {
                        // nothing to do
                    } else if (LOGIN_RESULT_LINE.equals(loginResult)) {
                        // Initialize and process LINE-SDK result intent
                        Intent data = MasterAPI.getInstance().getIntent();
                        // Reads the LINE result from the intent that was saved on MasterAPI. This
                        // branch therefore depends on that intent having been stored before the
                        // broadcast was sent.
                        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                        String errorMsg;
                        switch (result.getResponseCode()) {
                            // Only SUCCESS continues, verifying the LINE access token with the
                            // server. Cancel and errors are just logged, and the dialog remains
                            // open.
                            case SUCCESS:

                                //If response code is success
                                // Get LINE access token from LINE SDK
                                String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                                String channelId = mContext.getString(XResourceUtil.getStringId(mContext,"line_channel_id"));

                                // Verify access token via api server.
                                mLoginModel.lineVerify(accessToken);
                                break;

                            case CANCEL:
                                //If response code is cancel
                                Log.e("ERROR", "LINE Login Canceled by user.");
                                break;

                            default:
                                // If response code is error
                                errorMsg = result.getErrorData().toString();
                                Log.e("ERROR", errorMsg);
                        }
                    }else if (LOGIN_RESULT_GOOGLE.equals(loginResult)) {
                        // Initialize and process Google-SDK result intent
                        Intent data = MasterAPI.getInstance().getIntent();

                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        GoogleSignInAccount acct = null;
                        try {
                            // getResult throws ApiException when sign-in failed or was cancelled.
                            // The id token is sent for verification only on success.
                            acct = task.getResult(ApiException.class);
                            Log.e("Google Login", acct.getId() + "-");
                            String idToken = acct.getIdToken();
                            mLoginModel.googleVerification(idToken);
                            
                        } catch (ApiException e) {
                            // The ApiException status code indicates the detailed failure reason.
                            // Please refer to the GoogleSignInStatusCodes class reference for more information.
                            Log.w("Google Login", "signInResult:failed code=" + e.getStatusCode());
                            Log.w("Google Login", "signInResult:failed msg=" + e.getMessage());
                        }


                    } else if (LOGIN_RESULT_FACEBOOK.equals(loginResult)) {
                        // Initialize and process Facebook-SDK result intent
                        Intent data = MasterAPI.getInstance().getIntent();
                        // The request and result codes come from the broadcast extras, defaulting
                        // to 0. The CallbackManager uses them to route the result to the
                        // FacebookCallback from initFacebook.
                        int requestCode = intent.getIntExtra("requestCode",0);
                        int resultCode = intent.getIntExtra("resultCode",0);
                        mCallbackManager.onActivityResult(requestCode, resultCode, data);

                    }  else if (LOGIN_RESULT_TWITTER.equals(loginResult)) {
                        // Initialize and process Twitter-SDK result intent
                        Intent data = MasterAPI.getInstance().getIntent();
                        int requestCode = intent.getIntExtra("requestCode",0);
                        int resultCode = intent.getIntExtra("resultCode",0);
                        // The auth client exists only after ttLogin has run. Without it, the
                        // Twitter result is dropped.
                        if(mTwitterAuthClient!=null){
                            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
                        }
                    } else if ("login_way_quest".equals(loginResult)) {
                        /*{"status": 0, "msg": "", "login_way": ["facebook", "google", "twitter", "line"]}*/
                        String resultStr = intent.getStringExtra("login_result");
                        if (!TextUtils.isEmpty(resultStr)) {
                            try {
                                JSONObject resultObject = new JSONObject(resultStr);
                                // A missing status reads as 0 through optInt.
                                int status = resultObject.optInt("status");
                                if (status == 0) {
                                    JSONArray loginWay = resultObject.optJSONArray("login_way");
                                    int lineVisi = View.GONE;
                                    int twitterVisi = View.GONE;
                                    // facebook and google are always shown
                                    for (int i = 0; i < loginWay.length(); i++) {
                                        String way = loginWay.optString(i);
                                        if ("twitter".equals(way)) {
                                            twitterVisi = View.VISIBLE;
                                        } else if ("line".equals(way)) {
                                            lineVisi = View.VISIBLE;
                                        }
                                    }
                                    showLoginWay(View.VISIBLE, View.VISIBLE, twitterVisi, lineVisi);
                                } else {
                                    // A non-zero status, malformed JSON and an empty result all
                                    // fall back to the same set: Facebook, Google and LINE shown,
                                    // Twitter hidden.
                                    showLoginWay(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showLoginWay(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                            }
                        } else {
                            showLoginWay(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
    /**
     * Turns a provider's verification JSON into a LoginResult, mirroring the success branch of
     * login(). On status 0, it finishes through loginComplete with an empty password and the
     * provider's account type. The dialog is dismissed whatever the status.
     */
    private void loginReultHandle(String result,String bindAccountType) {
        Log.e("SPSDK", " "+result);
        Gson gson = new Gson();
        LoginUserInfo loginUserInfo = gson.fromJson(result, LoginUserInfo.class);
        if(loginUserInfo.getStatus() == 0){
            //保存用户信息
            String phone = loginUserInfo.getUser().getPhone();
            String idCard = loginUserInfo.getUser().getId_card();
            XPreferenceUtil.savePreference(mContext, "phone", phone);
            XPreferenceUtil.savePreference(mContext, "id_card", idCard);
            LoginResult loginResult = new LoginResult();
            loginResult.setStatus(loginUserInfo.getStatus());
            loginResult.setUsername(loginUserInfo.getUser().getUsername());
            // Here, old_openid is taken from the server's own field, unlike the guest path.
            if(MainController.getInstance().isNvshen){
                loginResult.setOld_openid(loginUserInfo.getUser().getOld_openid());
            }
            loginResult.setSession_id(loginUserInfo.getSession_id());
            loginResult.setToken(loginUserInfo.getUser().getToken());
            loginResult.setMsg(loginUserInfo.getMsg());
            loginResult.setTimestamp(loginUserInfo.getTimestamp());
            loginResult.setIs_real_auth(!TextUtils.isEmpty(idCard));
            loginResult.setRegister(loginUserInfo.isRegister());
            MasterAPI.getInstance().is_real_auth = !TextUtils.isEmpty(idCard);
            loginComplete(loginResult,"",bindAccountType);
        }
        OverseasLogin.this.dismiss();
    }
    @Override
    public void onBackPressed() {
        // The timer is stopped first so that a pending automatic login cannot start after the
        // dialog is closed.
        if(mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }
        if(mLoginCallback != null){
            // Reports the user backing out with code 202. The receiver is then removed before the
            // base class handles back.
            mLoginCallback.onFailure(202);
        }
        unRegisterLoginPageReceiver();
        super.onBackPressed();
    }
}
