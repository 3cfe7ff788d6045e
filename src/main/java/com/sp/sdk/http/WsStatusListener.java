/*
 * Callback base with empty default methods, so a subclass overrides only the events it needs;
 * WsManager calls each one on the main thread.
 */
package com.sp.sdk.http;

import okhttp3.Response;
import okio.ByteString;

/**
 * WebSocket连接状态监听（由WsManager在主线程回调）
 */
public abstract class WsStatusListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
