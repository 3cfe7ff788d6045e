/*
 * Wraps one shared OkHttp client for the SDK's HTTP calls, keeps a cookie map that mirrors server
 * cookies into the WebView cookie store, and runs a WebSocket connection with an application-level
 * ping watchdog. getInstance must run first: it records the context and builds the client. The
 * client's cookie jar writes received cookies to the in-memory map and a persistent store, then
 * copies the whole map to the WebView under the response host. Requests are enqueued
 * asynchronously, and results reach the supplied callback on OkHttp's threads. The handler
 * alternates between sending a ping and, two minutes later if still pending, closing and
 * rebuilding the socket; wbsClose cancels that cycle.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XCommUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton; the client, context and cookie map are static, so every caller of getInstance shares
 * them.
 */
public class OkHttp {
    // 超时时间
    private static final long CONNECT_TIME_OUT = 30000;
    // 单例
    private static OkHttp okHttp = null;

    //ping包
    public static final int PING_INTERVAL = 120000;
    /**
     * Handler message codes: MSG_FIRST sends a ping, and MSG_WAIT_PING fires PING_INTERVAL (120000
     * ms, two minutes) after that ping unless it is removed first.
     */
    public static int MSG_FIRST = 1;
    public static final int MSG_WAIT_PING = 2;

    // 包装client
    private static OkHttpClient mOkHttpClient = null;
    /**
     * Replaced on every getInstance call, so cookie store writes and post callbacks use the
     * context passed most recently.
     */
    private static Context mContext = null;
    /**
     * Cookie name to latest value, written from OkHttp's worker threads by the cookie jar, hence a
     * ConcurrentHashMap.
     */
    private static Map<String, String> mCookie = null;

    /**
     * Null until wbsSconnect runs; sendPing expects it to be set.
     */
    public WsManager wsBaseManager;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the singleton, so
     * getInstance's first call must come from a thread with a Looper.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // One cycle: MSG_FIRST pings and schedules MSG_WAIT_PING two minutes later;
            // MSG_WAIT_PING rebuilds the socket and schedules MSG_FIRST two minutes later.
            if (msg.what == MSG_FIRST) {
                LogUtil.d(Constant.TAG, "第一次等两分钟后发送ping包");
                sendPing();
                mHandler.sendEmptyMessageDelayed(MSG_WAIT_PING,PING_INTERVAL);
            } else if (msg.what == MSG_WAIT_PING) {
                LogUtil.d(Constant.TAG, "发送ping包后，等待两分钟无响应后断开重连: ");
                // wbsClose clears every pending message and stops the old manager before reConnect
                // replaces wsBaseManager, so the MSG_FIRST posted after it is the only one queued.
                wbsClose();
                reConnect();
                mHandler.sendEmptyMessageDelayed(MSG_FIRST,PING_INTERVAL);

            }
        }
    };
     private void reConnect() {
        // The session id comes from Constant and order_id is sent with no value.
        String wsurl = Constant.WEBSOCKET_URL + "session_id=" + Constant.Session_id + "&order_id=" ;
        // Reconnects with the current activity and MainController's status listener.
        wbsSconnect(MasterAPI.getInstance().getActivity(), wsurl, MainController.getInstance().wsBaseStatusListener);
    }

    //发送ping包
    private void sendPing() {
        LogUtil.e(Constant.TAG, "send Ping 包");
        // The ping is a JSON object with M empty, C "socket" and A "socket_message_ping".
        JSONObject jsonObject = null;
        try {
            jsonObject=new JSONObject();
            jsonObject.put("M", "");
            jsonObject.put("C", "socket");
            jsonObject.put("A", "socket_message_ping");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //调用WebSocket方法发送数据
        if (wsBaseManager.getWebSocket()!=null){
            wsBaseManager.getWebSocket().send(jsonObject.toString());
        }
    }

    /**
     * 获取单例引用
     *
     * @return OkHttp
     */
    public static OkHttp getInstance(Context context) {
        mContext = context;
        // Built lazily: later calls skip this block, and either the instance or the client is
        // rebuilt if it is null.
        if (okHttp == null || mOkHttpClient == null) {
            if (okHttp == null) {
                okHttp = new OkHttp();
            }

            if (mCookie == null) {
                mCookie = new ConcurrentHashMap<>();
            }

            // 创建okhttp
            if (mOkHttpClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // 设置超时时间
                builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
                builder.readTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
                builder.writeTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
                //cookie管理
                builder.cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Runs on OkHttp's thread after each response that carries cookies.
                        if (cookies != null) {
                            if (mCookie == null) {
                                mCookie = new ConcurrentHashMap<>();
                            }
                            for (Cookie cookie : cookies) {
                                // A value of "deleted" marks a cookie the server cleared; it is
                                // not put in the map, so any entry with that name keeps its
                                // earlier value.
                                if (!"deleted".equals(cookie.value())) {
                                    mCookie.put(cookie.name(), cookie.value());
                                }
                            }
                        }

                        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(mContext);
                        // 将cookies保存到持久化存储中
                        if (cookies != null && cookies.size() > 0) {
                            for (Cookie c : cookies) {
                                // 删除cooke
                                if ("deleted".equals(c.value())) {
                                    // A deleted cookie is removed from the persistent store and
                                    // all WebView cookies are cleared.
                                    persistentCookieStore.remove(url, c);
                                    // 清空webview中的cookie
                                    cleanWebviewCookie();
                                } else {
                                    persistentCookieStore.add(url.host(), c);
                                }
                            }
                        }

                        // The whole map is pushed, not only this response's cookies, and the array
                        // overload adds them without clearing the WebView first.
                        String newCookie[] = getCookie();
                        synchronousWebCookies(mContext, url.host(), newCookie);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Requests read the persistent store through the activity context, or
                        // mContext while the SDK has no activity.
                        Context activity = MasterAPI.getInstance().getActivity();
                        PersistentCookieStore cookieStore = new PersistentCookieStore(activity != null ? activity : mContext);
                        return cookieStore.get(url);
                    }
                });

                // The shared client used by get, post and upLoadPost; download builds its own.
                mOkHttpClient = builder.build();
            }
        }

        return okHttp;
    }


    /**
     * 返回 client 引用
     *
     * @return client
     */
    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    /**
     * get请求
     *
     * @param url      请求地址
     * @param params   参数map
     * @param callback 响应回调
     */
    public void get(String url, OkHttpParams params, OKHttpCallback callback) {
        // Uses the activity for the callback's context, while the post methods use mContext.
        callback.setContext(MasterAPI.getInstance().getActivity());
        callback.startLodingView();
        // Logs the full URL, parameters included.
        LogUtil.e( "setGamedata==" + XCommUtil.getUrlWithParams(url, params));
        if (mOkHttpClient != null) {
            // XCommUtil appends the parameters to the URL as the query.
            Request request = new Request.Builder()
                    .url(XCommUtil.getUrlWithParams(url, params))
                    .build();
            mOkHttpClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * post请求
     *
     * @param url      请求地址
     * @param params   参数map
     * @param callback 响应回调
     */
    public void post(String url, OkHttpParams params, OKHttpCallback callback) {
        // If the client is null the loading view is started but no request is sent.
        callback.setContext(mContext);
        callback.startLodingView();

        if (mOkHttpClient != null) {
            FormBody.Builder builder = new FormBody.Builder();
            // params must be non-null here, unlike the Callback overload which checks for null.
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }

            FormBody body = builder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            mOkHttpClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * post请求
     *
     * @param url       请求地址
     * @param params    参数map
     * @param isEncrypt 是否需要加密
     * @param callback  响应回调
     */
    public void post(String url, OkHttpParams params, boolean isEncrypt, OKHttpCallback callback) {
        // The flag is set on the callback before delegating, so the shared post path reads it when
        // the response arrives.
        callback.setIsEncrypt(isEncrypt);
        post(url, params, callback);
    }

    /**
     * post请求
     *
     * @param url       请求地址
     * @param params    参数map
     * @param uris      上传文件的uri列表
     * @param isEncrypt 是否返回数据需要加密
     * @param callback  响应回调
     */
    public void postUpLoad(String url, OkHttpParams params, List<Uri> uris, boolean isEncrypt, OKHttpCallback callback) {
        // 是否加密
        callback.setIsEncrypt(isEncrypt);
        // Encryption is a callback setting; upLoadPost sends the request itself.
        upLoadPost(url, params, uris, callback);
    }

    /**
     * 上传图片post请求（文件上传）
     *
     * @param url         请求地址
     * @param params      参数map
     * @param uris        图片文件的uri
     * @param callback    响应回调
     */
    public void upLoadPost(String url, OkHttpParams params, List<Uri> uris, OKHttpCallback callback) {
        callback.setContext(mContext);
        callback.startLodingView();

        if (mOkHttpClient != null) {

            // 请求中的参数
            MultipartBody.Builder builder = new MultipartBody.Builder();
            // 使用multipart构建request请求体
            builder.setType(MultipartBody.FORM);

            // 添加请求参数
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }

            // The index sets the part name even when a path is skipped, so three uris with an
            // empty second path yield img_1 and img_3.
            for (int i = 0; i < uris.size(); i++) {
                // The uri's path is used directly as a file system path.
                String realPath = uris.get(i).getPath();

                if (!TextUtils.isEmpty(realPath)) {
                    // 构建文件
                    File file = new File(realPath);
                    // 上传参数名依次为 img_1、img_2 ...
                    String fileName = "img_" + (i + 1);
                    builder.addFormDataPart(fileName, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                }
            }

            // 构建请求体
            MultipartBody body = builder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            mOkHttpClient.newCall(request).enqueue(callback);
        }
    }

    //==============================================================================================

    /**
     * 普通的post请求
     *
     * @param url  请求地址
     * @param params 请求的参数
     * @param cb 响应回掉
     */
    public void post(String url, OkHttpParams params, final Callback cb) {
        // A null params map yields an empty form body.
        if (mOkHttpClient != null) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                HashMap<String, String> map = params.getParams();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }

            FormBody body = builder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            mOkHttpClient.newCall(request).enqueue(cb);
        }
    }

    /**
     * 普通的get请求
     *
     * @param url 请求地址
     * @param cb  响应回掉
     */
    public void get(String url, final Callback cb) {
        // No loading view or context handling; the raw Callback gets the response directly.
        if (mOkHttpClient != null) {
            Request request = new Request.Builder().url(url).build();
            mOkHttpClient.newCall(request).enqueue(cb);
        }
    }

    /**
     * 下载的get请求
     *
     * @param url              请求地址
     * @param downloadListener 下载进度监听
     * @param startsPoint      起始点
     * @param cb               响应回掉
     */
    public Call download(String url, final DownloadListener downloadListener, final long startsPoint, final Callback cb) {
        // Resumes from startsPoint: a value of 1024 sends "RANGE: bytes=1024-", asking for
        // everything after the first 1024 bytes.
        Request request = new Request.Builder()
                .url(url)
                .header("RANGE", "bytes=" + startsPoint + "-")
                .build();

        // A network interceptor replaces the response body with DownloadResponseBody, which
        // receives the response, the start offset and the listener.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse, startsPoint, downloadListener))
                        .build();
            }
        };

        // A fresh client per download, with OkHttp's default timeouts and no cookie jar, not the
        // shared 30-second client.
        OkHttpClient downloadClient = new OkHttpClient.Builder().addNetworkInterceptor(interceptor).build();
        Call call = downloadClient.newCall(request);
        call.enqueue(cb);
        // Returned so the caller can cancel the download.
        return call;
    }

    // 清除cookie
    public static void cleanCookie() {
        // Clears all three stores: persistent cookies, WebView cookies and the in-memory map.
        PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
        cookieStore.removeAll();

        // Below API 21 the CookieSyncManager must exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(mContext);
        }

        CookieManager cmr = CookieManager.getInstance();
        cmr.setAcceptCookie(true);
        cmr.removeSessionCookie();
        cmr.removeAllCookie();
        if (mCookie != null) {
            mCookie.clear();
        }
    }
    // 清除webview中的cookie
    public static void cleanWebviewCookie() {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(mContext);
        }
        CookieManager cmr = CookieManager.getInstance();
        cmr.setAcceptCookie(true);
        cmr.removeSessionCookie();
        cmr.removeAllCookie();
    }
    /**
     * 生成cookie
     */
    public static Cookie cookieBuild(String weburl, String cookie) {
        // Builds a cookie for the domain of weburl with path "/", so it matches every path on that
        // domain.
        Cookie cookieResult = null;
        // Splits at the first "=", so the value keeps any later "=". For example, "a=b=c" yields
        // name "a" and value "b=c". Input without "=" returns null.
        String cookieTemp[] = cookie.split("=", 2);
        if (cookieTemp != null && cookieTemp.length >= 2) {
            Cookie.Builder builder = new Cookie.Builder();
            // 生成域名
            builder.domain(CommonUtil.getDomainForUrl(weburl));
            builder.name(cookieTemp[0]);
            builder.value(cookieTemp[1]);
            // 防止Cookie路径出错
            builder.path("/");

            cookieResult = builder.build();
        }

        return cookieResult;
    }

    // 保存Cookies
    public static void setCookie(String[] cookie) {
        // mCookie must already exist, so getInstance must run first; "sid=1=2" stores name sid
        // with value "1=2", strings without "=" are skipped, and a repeated name overwrites the
        // earlier value.
        for (String c : cookie) {
            String cookieTemp[] = c.split("=", 2);
            if (cookieTemp != null && cookieTemp.length >= 2) {
                mCookie.put(cookieTemp[0], cookieTemp[1]);
            }
        }
    }

    // 获取Cookies
    public static String[] getCookie() {
        // With an empty map the result is a one-element array holding an empty string, not an
        // empty array.
        StringBuffer tempCookieSB = new StringBuffer();
        for (Map.Entry<String, String> entry : mCookie.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                tempCookieSB.append(entry.getKey() + "=");
                tempCookieSB.append(entry.getValue() + ";");
            }
        }

        // Builds "k=v;" pairs and splits them back apart. For example, {sid=1, uid=2} gives
        // ["sid=1","uid=2"], in map order. Entries with an empty name or value are dropped.
        return tempCookieSB.toString().split(";");
    }

    // 同步单条cookie到webview（先清空原有cookie）
    public static void synchronousWebCookies(Context context, String domain, String cookie) {
        // Replaces all WebView cookies with this single string.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(cookie)) {
            return;
        }

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // 先移除
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(domain, cookie);

        // Below API 21 the sync manager writes to storage; from 21 on, flush does.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    // 同步webviewcookies
    public static void synchronousWebCookies(Context context, String domain, String[] cookies) {
        // Adds each entry on top of the existing WebView cookies without clearing them.
        if (TextUtils.isEmpty(domain) || cookies == null || cookies.length <= 0) {
            return;
        }

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        for (int i = 0; i < cookies.length; i++) {
            String cookieEntry = cookies[i];
            cookieManager.setCookie(domain, cookieEntry);
        }

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * 同步Cookies
     *
     * @param context   上下文引用
     * @param domain    原来的根域名
     * @param cookies   cookies数组
     * @param isNewData 是否替换原来数据
     */
    public static void synchronousWebCookies(Context context, String domain, String[] cookies, boolean isNewData) {
        if (TextUtils.isEmpty(domain) || cookies == null || cookies.length <= 0) {
            return;
        }

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Only when isNewData is true are existing WebView cookies cleared before the new ones are
        // set.
        if (isNewData) {
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        }

        for (int i = 0; i < cookies.length; i++) {
            String cookieEntry = cookies[i];
            cookieManager.setCookie(domain, cookieEntry);
        }

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

        /**
         * wbs建立连接
         *
         * @param context
         * @param wsurl
         * @param wsStatusListener
         *
         */
        public void wbsSconnect(Context context, String wsurl, WsStatusListener wsStatusListener) {
            //创建WebSocket
            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .pingInterval(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();

            // Each call builds a new client, with 15-second protocol pings and retry on connection
            // failure, and a new manager, replacing the previous manager reference.
            wsBaseManager = new WsManager.Builder(context)
                    .client(okHttpClient)
                    .needReconnect(true)
                    .wsUrl(wsurl)
                    .build();
            //注册连接状态监听
            wsBaseManager.setWsStatusListener(wsStatusListener);
            //开始连接
            wsBaseManager.startConnect();
        }

        /**
         * 关闭wbs连接
         */
        public void wbsClose() {
            // Passing null removes every pending message, ping and watchdog alike; pongCount is
            // also reset to zero.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeMessages(MSG_FIRST);
            MainController.getInstance().pongCount = 0;
            mHandler.removeMessages(MSG_WAIT_PING);
            if (wsBaseManager != null) {
                wsBaseManager.stopConnect();
            }
        }

        /**
         * 设置需要重连
         */
        public void wbsNeedReconnect(){
            // Does nothing before the first wbsSconnect call.
            if (wsBaseManager != null) {
                wsBaseManager.needReconnect();
            }
        }

}
