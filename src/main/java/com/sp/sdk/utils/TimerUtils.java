/*
 * Retries pending Google Play purchases on a repeating delay posted to a main-thread Handler. Each
 * run reads the saved list from CommonUtil and hands each purchase to MasterAPI. The chain stops
 * by itself when the list is empty and starts again only through start().
 */
package com.sp.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.SPPurchase;

import java.util.List;

/**
 * 谷歌支付补单定时器：每 MasterAPI.dt 秒把 CommonUtil 保存的未验证订单交给 MasterAPI.googlePayAgain 重新验证
 */
public class TimerUtils {

	private static final TimerUtils INSTANCE = new TimerUtils();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mTask = new Runnable() {
		@Override
		public void run() {
			List<SPPurchase> purchases = CommonUtil.getPayPurchases();
			// An empty list returns without rescheduling, so the timer stays stopped until start()
			// is called again.
			if (purchases.isEmpty()) {
				return;
			}
			// 先排下一次，googlePayAgain 中的 stop() 可以取消它
			schedule();
			for (SPPurchase purchase : purchases) {
				MasterAPI.getInstance().googlePayAgain(purchase);
			}
		}
	};

	public static TimerUtils getInstance() {
		return INSTANCE;
	}

	public void start() {
		// Removing any queued run first keeps two copies of the task from ever being scheduled at
		// once.
		stop();
		schedule();
	}

	public void stop() {
		mHandler.removeCallbacks(mTask);
	}

	private void schedule() {
		// dt is in seconds. Multiplying by 1000L does the arithmetic in long. A dt of 0 runs the
		// task on the next pass of the main loop.
		mHandler.postDelayed(mTask, MasterAPI.getInstance().dt * 1000L);
	}
}
