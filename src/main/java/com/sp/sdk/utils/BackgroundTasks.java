/*
 * Runs a Runnable on the main thread through one shared Handler bound to the main Looper.
 */
package com.sp.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 切换到主线程执行
 */
public class BackgroundTasks {

	private static final BackgroundTasks INSTANCE = new BackgroundTasks();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static BackgroundTasks getInstance() {
		return INSTANCE;
	}

	public void runOnUiThread(Runnable runnable) {
		// On the main thread the runnable runs inline, before this call returns. From any other
		// thread it is queued and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}
}
