/*
 * Filters repeat taps on the same control that come within 500 ms, using state shared by the whole
 * process.
 */
package com.sp.sdk.utils;

import android.os.SystemClock;

public class ButtonUtil {

	private static final long DIFF = 500;
	private static long lastClickTime = 0;
	private static int lastButtonId = -1;

	/**
	 * 同一个控件在 DIFF 毫秒内的再次点击视为快速连点
	 */
	public static boolean isFastDoubleClick(int buttonId) {
		long time = SystemClock.elapsedRealtime();
		// Example with id 5: taps at 1000 and 1300 ms give true, because 300 is under 500, and
		// lastClickTime stays at 1000. A tap at 1600 then gives 600, which returns false and
		// records 1600.
		if (lastButtonId == buttonId && time - lastClickTime < DIFF) {
			return true;
		}
		lastClickTime = time;
		lastButtonId = buttonId;
		return false;
	}
}
