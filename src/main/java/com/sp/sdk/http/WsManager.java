/*
 * Manages one WebSocket connection: connecting, manual close, timed reconnect and a repeating
 * heartbeat. OkHttp listener events are reposted to the main looper, so every WsStatusListener
 * call runs there. A close or a failure goes through lost, which clears the current socket and
 * schedules reconnectRunnable unless the close was manual, reconnecting is off, or the retry limit
 * is reached. startConnect resets the retry count; stopConnect sets the manual flag and removes
 * any pending reconnect and heartbeat.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.LogUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket连接管理：连接、断开、断线重连、心跳。状态在主线程回调给WsStatusListener
 */
public class WsManager {
    // 断线后每次重连的间隔和最多重连次数
    private static final long RECONNECT_INTERVAL = 10 * 1000;
    /**
     * At ten tries 10 seconds apart, retrying stops about 100 seconds after a lasting outage
     * begins, until startConnect or needReconnect is called again.
     */
    private static final int RECONNECT_MAX_COUNT = 10;

    private final Context mContext;
    private final OkHttpClient mOkHttpClient;
    private final String wsUrl;
    /**
     * Starts from the builder, which defaults it to true.
     */
    private boolean isNeedReconnect;
    // 主动断开后不再重连、不再心跳
    private boolean isManualClose = false;
    /**
     * Counts the retries scheduled since the last successful open; onOpen and startConnect reset
     * it to zero.
     */
    private int reconnectCount = 0;
    private WebSocket mWebSocket;
    private WsStatusListener wsStatusListener;
    private final Handler wsMainHandler = new Handler(Looper.getMainLooper());

    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(Constant.TAG, "WebSocket重连 第" + reconnectCount + "次");
            buildConnect();
        }
    };

    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // ping包由OkHttp发送，并由它等待pong（两分钟无响应则断开重连）
            OkHttp.getInstance(mContext).mHandler.sendEmptyMessage(OkHttp.MSG_FIRST);
            // Reposts itself, so the heartbeat repeats every PING_INTERVAL until stopConnect
            // removes it.
            wsMainHandler.postDelayed(this, OkHttp.PING_INTERVAL);
        }
    };

    private final WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A successful open resets the counter, so a later drop gets the full number
                    // of retries again.
                    reconnectCount = 0;
                    if (wsStatusListener != null) {
                        wsStatusListener.onOpen(response);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onMessage(bytes);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            // 回应服务器的关闭帧，完成关闭
            webSocket.close(code, reason);
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onClosing(code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onClosed(code, reason);
                    }
                    // Runs after the listener callback, so the listener sees the close before any
                    // reconnect is scheduled.
                    lost(webSocket);
                }
            });
        }

        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onFailure(t, response);
                    }
                    lost(webSocket);
                }
            });
        }
    };

    private WsManager(Builder builder) {
        mContext = builder.mContext;
        mOkHttpClient = builder.mOkHttpClient;
        wsUrl = builder.wsUrl;
        isNeedReconnect = builder.needReconnect;
    }

    public void setWsStatusListener(WsStatusListener wsStatusListener) {
        this.wsStatusListener = wsStatusListener;
    }

    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    public void startConnect() {
        // Clearing the manual flag first lets lost schedule reconnects again for this new
        // connection.
        isManualClose = false;
        reconnectCount = 0;
        buildConnect();
    }

    public void stopConnect() {
        isManualClose = true;
        wsMainHandler.removeCallbacks(reconnectRunnable);
        wsMainHandler.removeCallbacks(heartbeatRunnable);
        // close returns false when a close is already under way or the socket is already closed;
        // cancel then drops it at once.
        if (mWebSocket != null && !mWebSocket.close(1000, "normal close")) {
            mWebSocket.cancel();
        }
        // Clearing the field before the listener's onClosed arrives makes lost ignore that event,
        // because lost acts only on the current socket.
        mWebSocket = null;
    }

    // 设置需要重连：当前已断开则立即重连
    public void needReconnect() {
        isNeedReconnect = true;
        // A null socket means no connection is open, so startConnect connects now and resets the
        // retry count.
        if (mWebSocket == null) {
            startConnect();
        }
    }

    // 通知服务器该订单已处理，服务器以 {"status":0,"data":{"order_id":...}} 应答
    public void sendCallBack(String orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("M", "");
            jsonObject.put("C", "socket");
            jsonObject.put("A", "socket_message_callback");
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no open socket, the callback is dropped rather than queued.
        if (mWebSocket != null) {
            mWebSocket.send(jsonObject.toString());
        }
    }

    // 首个pong之后开始心跳：每两分钟发一次ping包
    public void startHeartbeat() {
        if (isManualClose) {
            return;
        }
        // Removing it first keeps a repeated call from running two heartbeat loops at once.
        wsMainHandler.removeCallbacks(heartbeatRunnable);
        wsMainHandler.postDelayed(heartbeatRunnable, OkHttp.PING_INTERVAL);
    }

    private void buildConnect() {
        Request request = new Request.Builder().url(wsUrl).build();
        // Storing the new socket here is what lets lost tell events of the current socket from
        // those of an older, replaced one.
        mWebSocket = mOkHttpClient.newWebSocket(request, mWebSocketListener);
    }

    // 当前连接断开：需要重连时隔一段时间重连，次数有限
    private void lost(WebSocket webSocket) {
        // Events from a socket that was already replaced or stopped are ignored, so one drop never
        // schedules two reconnects.
        if (webSocket != mWebSocket) {
            return;
        }
        mWebSocket = null;
        if (isNeedReconnect && !isManualClose && reconnectCount < RECONNECT_MAX_COUNT) {
            reconnectCount++;
            wsMainHandler.postDelayed(reconnectRunnable, RECONNECT_INTERVAL);
        }
    }

    public static final class Builder {
        private final Context mContext;
        private OkHttpClient mOkHttpClient;
        private String wsUrl;
        /**
         * Reconnecting is on unless the builder turns it off.
         */
        private boolean needReconnect = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder client(OkHttpClient client) {
            mOkHttpClient = client;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
