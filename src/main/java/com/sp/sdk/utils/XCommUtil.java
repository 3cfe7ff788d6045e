/*
 * Mixed helpers. They load a properties file from assets into a map, build GET URLs and form
 * bodies by URL-encoding a map, send a broadcast within this package, launch a web page Activity,
 * and open an app's store page. The web launch overloads all go through startWebView, which places
 * the URL, title, login flag and optional POST data into the Intent extras. toFormData is the one
 * encoder used for both query strings and POST bodies.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class XCommUtil {

	/**
	 * 读取 assets 下的 properties 配置，文件不存在返回 null
	 */
	public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
		// Any failure, including a missing file or a malformed properties file, returns null
		// instead of an empty map.
		try (InputStream in = context.getAssets().open(fileName)) {
			Properties properties = new Properties();
			properties.load(in);
			Map<String, String> config = new HashMap<String, String>();
			for (String name : properties.stringPropertyNames()) {
				config.put(name, properties.getProperty(name));
			}
			return config;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET 请求地址: url?k1=v1&k2=v2
	 */
	public static String getUrlWithParams(String url, OkHttpParams params) {
		// A null or empty params object returns the URL unchanged.
		if (params == null || params.getParams().isEmpty()) {
			return url;
		}
		try {
			// Example: url "a?x=1" with params {k: "v w"} gives "a?x=1&k=v+w". The separator is &
			// when the URL already has a query, and the encoder turns the space into +.
			return url + (url.contains("?") ? "&" : "?") + toFormData(params.getParams());
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		}
	}

	/**
	 * 发送提示消息广播，由 MsgBroadcastReceiver 展示
	 */
	public static void sendBroadcast(Context context, String msg) {
		Intent intent = new Intent(Constant.MSG_RECEIVER);
		intent.putExtra("msg", msg);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void startWebViewActivity(Context context, String title, String url, Class<?> cls) {
		startWebView(context, title, url, null, false, cls);
	}

	public static void startWebViewActivity(Context context, String title, String url, String from, Class<?> cls) {
		startWebView(context, title, url, null, false, cls);
	}

	public static void startWebViewActivity(Context context, String title, String url, String from, boolean isLogin, Class<?> cls) {
		startWebView(context, title, url, null, isLogin, cls);
	}

	/**
	 * 以 POST 方式打开页面, postJson 的各字段作为表单数据提交
	 */
	public static void startWebViewActivity(Context context, String url, String postJson, String from, int type, Class<?> cls) {
		try {
			JSONObject json = new JSONObject(postJson);
			Map<String, String> form = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns nested objects, arrays and numbers into their string form, so
				// the form holds only flat string values.
				form.put(key, json.optString(key));
			}
			startWebView(context, "", url, toFormData(form), false, cls);
		} catch (Exception e) {
			// When postJson cannot be parsed, the exception is printed and no page is opened.
			e.printStackTrace();
		}
	}

	private static void startWebView(Context context, String title, String url, String postData, boolean isLogin, Class<?> cls) {
		// A null class falls back to SPWebviewActivity.
		Intent intent = new Intent(context, cls == null ? SPWebviewActivity.class : cls);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("isLogin", isLogin);
		if (postData != null) {
			intent.putExtra("postData", postData);
		}
		// Starting an Activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String toFormData(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The input is a HashMap, so the order of the pairs in the output is not defined.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * 打开应用商店中的应用详情页
	 */
	public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
		// An empty marketPkg leaves the system to choose the store app.
		if (!TextUtils.isEmpty(marketPkg)) {
			intent.setPackage(marketPkg);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// When no app can handle market URLs, the exception is caught and nothing opens.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
