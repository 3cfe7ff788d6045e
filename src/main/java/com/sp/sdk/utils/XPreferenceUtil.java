/*
 * Reads and writes single values in one private SharedPreferences file named by Constant.SPF_NAME,
 * choosing the typed put from the value's runtime class and the typed get from the default's
 * class. A key must therefore be read with a default of the same type it was saved with.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sp.sdk.logic.Constant;

/**
 * SharedPreferences 存取，读取的类型由默认值决定
 */
public class XPreferenceUtil {

	/**
	 * Each call asks the Context for the file again, and the platform returns the same instance
	 * for the same name.
	 */
	public static SharedPreferences getInstance(Context context) {
		return context.getSharedPreferences(Constant.SPF_NAME, Context.MODE_PRIVATE);
	}

	public static void savePreference(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getInstance(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, such as Double, is stored as its toString() text. A null value
			// becomes a null string, which SharedPreferences treats as removing the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.apply();
	}

	public static void setParam(Context context, String key, Object value) {
		savePreference(context, key, value);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getPreference(Context context, String key, T defValue) {
		SharedPreferences sp = getInstance(context);
		Object value;
		if (defValue instanceof Integer) {
			value = sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			value = sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			value = sp.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			value = sp.getLong(key, (Long) defValue);
		} else {
			// A String default and a null default both end up here.
			value = sp.getString(key, (String) defValue);
		}
		return (T) value;
	}
}
