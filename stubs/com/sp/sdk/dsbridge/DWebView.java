// Stand-in for the DSBridge JS bridge's DWebView (com.sp.sdk.dsbridge, a repackaged DSBridge-Android that
// is not in this project): a WebView that gives the page native objects and calls page functions.
package com.sp.sdk.dsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class DWebView extends WebView {

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the page the object's @JavascriptInterface methods as window[namespace], or as
     * window._dsbridge when namespace is null.
     */
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? "_dsbridge" : namespace);
    }

    /**
     * Runs method(args...) in the page, the args as JSON values, and hands its return value to handler.
     */
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        String list = args == null ? "[]" : new JSONArray(Arrays.asList(args)).toString();
        final String script = method + "(" + list.substring(1, list.length() - 1) + ")";
        Runnable call = () -> evaluateJavascript(script, value -> {
            if (handler != null) {
                handler.onValue((T) fromJson(value));
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            post(call);
        }
    }

    private static Object fromJson(String value) {
        try {
            Object result = new JSONArray("[" + value + "]").get(0);
            return result == JSONObject.NULL ? null : result;
        } catch (JSONException e) {
            return value;
        }
    }
}
