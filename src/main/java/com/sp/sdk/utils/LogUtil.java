/*
 * Wraps android.util.Log so that nothing is written unless the static isDebug flag is set. The
 * flag starts false, so logging is off by default.
 */
package com.sp.sdk.utils;

import android.util.Log;

import com.sp.sdk.logic.Constant;

public class LogUtil {

	public static boolean isDebug = false;

	public static void d(String msg) {
		// The overloads without a tag use Constant.TAG.
		d(Constant.TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug) Log.d(tag, msg);
	}

	public static void e(String msg) {
		e(Constant.TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug) Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug) Log.i(tag, msg);
	}
}
