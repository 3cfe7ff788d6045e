/*
 * Checks a set of runtime permissions and requests only the ones not yet granted.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	/**
	 * 权限已全部授予返回true，否则申请未授予的权限并返回false(结果回到 onRequestPermissionsResult)
	 */
	public static boolean cheackMorePermissionAndRequest(Activity activity, String[] permissions, int requestCode) {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			// The check uses this process's own pid and uid.
			if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			return true;
		}
		// Activity.requestPermissions exists from API 23. The result arrives later through the
		// Activity's onRequestPermissionsResult with this requestCode.
		activity.requestPermissions(denied.toArray(new String[0]), requestCode);
		return false;
	}
}
