/*
 * Returns the app's versionCode from PackageManager.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SDKManagerUtils {

	/**
	 * 当前应用的 versionCode
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Only NameNotFoundException is caught, and it gives 0.
			return 0;
		}
	}
}
