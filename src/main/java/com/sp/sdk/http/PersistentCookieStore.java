/*
 * Keeps cookies in SharedPreferences across app restarts. add stores each cookie under its host
 * and name. get scans every entry, parses it back against an http URL built from the host, drops
 * expired or unparsable entries, and returns those that match the request URL.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * cookie持久化：以 "host|name" 为键，Set-Cookie 格式的文本存于SharedPreferences
 */
public class PersistentCookieStore {

    private static final String COOKIE_PREFS = "sp_cookie_prefs";
    private final SharedPreferences mCookiePrefs;

    public PersistentCookieStore(Context context) {
        mCookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    // 保存host返回的cookie（同名覆盖）
    public void add(String host, Cookie cookie) {
        // toString gives Set-Cookie text that includes the expiry, so get can rebuild the cookie
        // with Cookie.parse.
        mCookiePrefs.edit().putString(host + "|" + cookie.name(), cookie.toString()).apply();
    }

    // 取出发往url时应带的cookie，过期的顺便删除
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        SharedPreferences.Editor editor = mCookiePrefs.edit();
        // Every stored cookie is parsed on each call, so the cost grows with the number of saved
        // cookies across all hosts.
        for (Map.Entry<String, ?> entry : mCookiePrefs.getAll().entrySet()) {
            String key = entry.getKey();
            HttpUrl hostUrl = new HttpUrl.Builder().scheme("http").host(key.substring(0, key.indexOf('|'))).build();
            Cookie cookie = Cookie.parse(hostUrl, String.valueOf(entry.getValue()));
            if (cookie == null || cookie.expiresAt() < System.currentTimeMillis()) {
                editor.remove(key);
            } else if (cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        // A single apply commits all removals made in the loop in one write.
        editor.apply();
        return cookies;
    }

    public void remove(HttpUrl url, Cookie cookie) {
        mCookiePrefs.edit().remove(url.host() + "|" + cookie.name()).apply();
    }

    public void removeAll() {
        mCookiePrefs.edit().clear().apply();
    }
}
