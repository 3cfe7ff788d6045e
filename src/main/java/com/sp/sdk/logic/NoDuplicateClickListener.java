/*
 * Passes a click on to onNoDulicateClick only when at least one second of elapsed realtime has
 * passed since the last accepted click.
 */
package com.sp.sdk.logic;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击: 间隔 MIN_CLICK_DELAY_TIME 毫秒内的再次点击被忽略
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click has been accepted yet; elapsedRealtime is not affected by changes to
        // the wall clock.
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDulicateClick(v);
        }
    }

    public abstract void onNoDulicateClick(View v);
}
