/*
 * Runs tasks on a process-wide cached thread pool, held in the single enum constant INST.
 */
package com.sp.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public enum ThreadHelper {
	INST;

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public void execute(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
