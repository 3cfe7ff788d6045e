/*
 * Hosts an HTML5 game in a JavaScript-bridged WebView and loads it only after a login run through
 * an SDK. onCreate reads an asset config, binds views, starts the SDK and waits for its init
 * callback. Result code 1 starts a two-second timer that sends message 203 to a main-thread
 * Handler. That message builds the bridge, wires the listeners and web settings, and starts a
 * login. Login callbacks become Handler messages (201, 202, 1), and message 1 loads the game URL.
 * Fields such as url, mIsShowStartPage and isFirstLoad are shared between these callbacks and the
 * WebView clients, and most lifecycle methods forward to the SDK controller.
 */
package com.sp.h5_game;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.app.myapp.R;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.sp.h5_game.utils.DSBridgeApi;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.dsbridge.DWebView;
import com.sp.sdk.dsbridge.OnReturnValue;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.master.MasterChannelAPI;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XNetworkUtil;

import java.util.Map;

/**
 * Most UI updates are funnelled through mHandler or View.post, so view and field changes made from
 * login and logout callbacks run on the main thread.
 */
public class MainHActivity extends AppCompatActivity {

    private DWebView mWebView;

    private TextView mRefreshGame;
    private TextView mTvPutIn;
    private EditText mEtUrl;

    private LinearLayout mLlUrlEnter;
    private ProgressBar mProgressBar;
    private Handler mHandler;
    private CountDownTimer mTimer;
    /**
     * Set only when the config value "start_page" is exactly "1"; when true, the logo view shows a
     * full-screen background that stays until the page reports its first loading progress.
     */
    private boolean mIsShowStartPage = false;
    /**
     * One-shot flag read by onProgressChanged to hide the start image once; logout and refresh set
     * it back to true so the next load hides the image again.
     */
    private boolean isFirstLoad = true;
    private ImageView mImageView;

    private boolean dynamicUrl = true;
    private ImageView mStartGame;
    private long mLastTime = 0;

    private DSBridgeApi mDsBridgeApi;

    /**
     * Starts as the config "game_url"; message 1 replaces it with the SDK's gameurl when that
     * value starts with "http", and the refresh button reloads whatever value it holds last.
     */
    String url = "";
    /**
     * 配置信息
     */
    private Map<String, String> h5Config;

    private String username;
    private String sessionId;
    private String token;
    /**
     * These four values are copied from each successful LoginResult and are overwritten on every
     * later login.
     */
    private long timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The config must be loaded before findView, because findView reads "is_debug" from it.
        h5Config = XCommUtil.getAssetPropConfig(this, "game_config.properties");
         url = h5Config.get("game_url");

        findView();
        mIsShowStartPage = h5Config.get("start_page").equals("1");

        // The SDK is initialised before the controller's onCreate, whose InitCallback decides
        // whether the game flow starts at all.
        MainSDK.init(this, new MasterChannelAPI(), false);
        MainController.getInstance().onCreate(this, savedInstanceState, 1, new InitCallback() {
            @Override
            public void onResult(int code, String message) {
                // Code 1 continues to startInit, and 404 shows a dialog with the returned message
                // whose confirm button ends the process; any other code does nothing, so the game
                // never loads.
                switch (code) {
                    case 1:
                        startInit();
                        break;
                    case 404:
                        MainDialog mainDialog = new MainDialog(MainHActivity.this);
                        mainDialog.setCancelIsGone(true);
                        mainDialog.setConfimText("确定");
                        mainDialog.setTipText(message);
                        mainDialog.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mainDialog.dismiss();
                                finish();
                                System.exit(0);
                            }
                        });
                        mainDialog.show();
                        break;
                }
            }
        });
    }

    private void initSDK() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * 初始化控件
     */
    private void findView() {
        mWebView = findViewById(R.id.wb_dream_web);
        mImageView = findViewById(R.id.img_logo);
        mProgressBar = findViewById(com.sp.sdk.R.id.progress_bar);
        mStartGame = findViewById(R.id.start_game);
        mRefreshGame = findViewById(R.id.refresh_game);
        mTvPutIn = findViewById(R.id.tv_put_in);
        mEtUrl = findViewById(R.id.et_url);
        mLlUrlEnter = findViewById(R.id.ll_url_enter);

        // The logo covers the WebView from launch until message 1 or the start-page timer hides
        // it.
        mImageView.setVisibility(View.VISIBLE);
        // The URL entry row appears only when "is_debug" is "1"; it lets a tester load any typed
        // address through mTvPutIn.
        if (h5Config.get("is_debug").equals("1")) {
            mLlUrlEnter.setVisibility(View.VISIBLE);
        } else {
            mLlUrlEnter.setVisibility(View.GONE);
        }

        // Built without an explicit Looper during onCreate, so it binds to the main thread. It
        // handles 1 (load the game), 201 and 202 (hide or show the start button) and 203 (set up
        // and log in).
        mHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1:
                        mImageView.setImageDrawable(null);
                        mImageView.setVisibility(View.GONE);
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                String gameurl = MasterAPI.getInstance().gameurl;
                                if (!TextUtils.isEmpty(gameurl) && gameurl.startsWith("http")) {
                                    url = gameurl;
                                }
                                mWebView.loadUrl(url);
                            }
                        });
                        break;
                    case 201:
                        mStartGame.setVisibility(View.GONE);
                        break;
                    case 202:
                        mStartGame.setVisibility(View.VISIBLE);
                        break;
                    case 203:
                        // init must run before login, because it creates mDsBridgeApi and
                        // registers it with the WebView in settingWeb.
                        init();
                        mDsBridgeApi.login("relogin");
                        break;

                }
                super.handleMessage(msg);
            }
        };
    }

    private void startInit() {
        // With 2000 ms total and an empty onTick, only onFinish matters; it fires about two
        // seconds after SDK init succeeds.
        mTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // With the start page on, the logo image is swapped for the centre-cropped start
                // background, which stays until loading progress hides it; otherwise the logo is
                // hidden right away.
                if (mIsShowStartPage) {
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageView.setPadding(0, 0, 0, 0);
                    mImageView.setImageResource(R.mipmap.start_game_bg);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
                if (dynamicUrl) {
                    mHandler.sendEmptyMessage(203);
                } else {
                    mHandler.sendEmptyMessage(203);
                }
            }
        }.start();
    }

    private void init() {
        // The callback remembers the message passed to onStartLogin, so onSuccess can tell whether
        // the login being finished was started as "relogin".
        mDsBridgeApi = new DSBridgeApi(MainHActivity.this, new SPCallback<LoginResult>() {
            String methodName;

            @Override
            public void onStartLogin(int code, String message) {
                this.methodName = message;
                // Hides the start button while a login is in progress; failure shows it again.
                mHandler.sendEmptyMessage(201);
            }

            @Override
            public void onSuccess(int code, LoginResult loginResult) {
                LogUtil.d("login  callback  ds onSuccess mainactivity ");

                username = loginResult.getUsername();
                sessionId = loginResult.getSession_id();
                token = loginResult.getToken();
                timestamp = loginResult.getTimestamp();
                // Only a login started as "relogin" pushes its result to the page, as a JSON
                // argument to the JS handler "loginSuccess"; the returned value is ignored.
                if ("relogin".equals(methodName)) {
                    mWebView.callHandler("loginSuccess", new Object[]{new Gson().toJson(loginResult)}, new OnReturnValue<String>() {
                        @Override
                        public void onValue(String retValue) {
                        }
                    });
                }
                // Each successful login sends message 1, which reloads the game URL, so the page
                // reloads after every login.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(int code) {
                mHandler.sendEmptyMessage(202);
            }
        });

        // On logout, after three seconds, the start screen is restored: the start button and
        // background are shown and isFirstLoad is reset. The WebView itself is not reloaded here.
        MainController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                // This reassigns mTimer, so onDestroy cancels only the most recently created
                // timer.
                mTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        // Posting through the WebView queues these view changes on the main
                        // thread.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mStartGame.setVisibility(View.VISIBLE);
                                isFirstLoad = true;
                                mImageView.setVisibility(View.VISIBLE);
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                mImageView.setPadding(0, 0, 0, 0);
                                mImageView.setImageResource(R.mipmap.start_game_bg);
                            }
                        });
                    }
                }.start();
            }
        });

        // settingWeb must come after mDsBridgeApi is assigned, because it registers that object as
        // the JavaScript bridge.
        settingWeb();

        mStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button retries the login in the same way as message 203, so a
                // successful retry also reloads the game via message 1.
                mDsBridgeApi.login("relogin");
            }
        });

        mTvPutIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Loads the trimmed text exactly as typed, replacing the current page
                        // without changing url.
                        mWebView.loadUrl(mEtUrl.getText().toString().trim());
                    }
                });
            }
        });

        mRefreshGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast appears and the refresh button stays visible. When
                // online, the button is hidden, url is reloaded and the start image is reset.
                if (!XNetworkUtil.isNetworkConnected(MainHActivity.this)) {
                    ToastUtils.toastLong(MainHActivity.this, com.sp.sdk.R.string.no_network);
                } else {
                    mRefreshGame.setVisibility(View.GONE);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(url);
                            mStartGame.setVisibility(View.GONE);
                            if (mIsShowStartPage) {
                                isFirstLoad = true;
                                mImageView.setVisibility(View.VISIBLE);
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                mImageView.setPadding(0, 0, 0, 0);
                                mImageView.setImageResource(R.mipmap.start_game_bg);
                            } else {
                                mImageView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * 设置页面
     */
    private void settingWeb() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportMultipleWindows(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);

        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);

        //仅可调试的构建启用 WebView 调试
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.addJavascriptObject(mDsBridgeApi, null);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认实现会取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Network state is checked on each page finish, so a page that finishes loading
                // while offline shows the refresh button.
                if (!XNetworkUtil.isNetworkConnected(MainHActivity.this)) {
                    mRefreshGame.setVisibility(View.VISIBLE);
                } else {
                    mRefreshGame.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, a reload that reports 10 then 100 shows the bar at 10, hides the
                // start image on that first partial update and hides the bar at 100. A load that
                // jumps straight to 100 leaves the start image visible.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                    if (mIsShowStartPage && isFirstLoad) {
                        isFirstLoad = false;
                        mImageView.setVisibility(View.GONE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the SDK controller after the framework handles them.
        MainController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; the SDK decides, and only result code 1
        // finishes the activity and ends the process.
        MainController.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int code, String message) {
                if (code == 1) {
                    finish();
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MainController.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {

        // The SDK controller gets each lifecycle event before the matching framework call, except
        // in onActivityResult and onRequestPermissionsResult, where the framework call comes
        // first.
        MainController.getInstance().onStart(this);

        super.onStart();
    }

    @Override
    protected void onResume() {

        MainController.getInstance().onResume(this);

        // Resuming and pausing the WebView with the activity resumes and pauses its page
        // processing.
        mWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {

        MainController.getInstance().onPause(this);
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {

        MainController.getInstance().onStop(this);

        super.onStop();
    }

    @Override
    protected void onRestart() {
        MainController.getInstance().onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest intent for any later reads.
        setIntent(intent);
        MainController.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {

        MainController.getInstance().onDestroy(this);
        // The pending timer is cancelled and queued Handler messages are removed, so a late
        // message 1 or 203 cannot touch the WebView after it is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        // resumeTimers applies to all WebViews in the process, so their JavaScript timers are left
        // running once this one is destroyed.
        mWebView.resumeTimers();
        mWebView.destroy();

        super.onDestroy();
    }

}
