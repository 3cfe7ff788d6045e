/*
 * Shows short or long toasts, always creating them on the main thread through BackgroundTasks.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.sp.sdk.core.MasterAPI;

public class ToastUtils {

	public static void toastShort(String msg) {
		// Uses MasterAPI's current Activity as the context.
		toastShort(MasterAPI.getInstance().getActivity(), msg);
	}

	public static void toastShort(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toastLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void toastLong(Context context, int resId) {
		// The string resource is looked up on the calling thread, before the toast is queued.
		toastLong(context, context.getString(resId));
	}

	private static void show(final Context context, final String msg, final int duration) {
		BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
