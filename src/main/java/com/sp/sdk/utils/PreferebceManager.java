/*
 * Wraps XPreferenceUtil to store the floating ball's x and y position and whether it is docked on
 * the right edge, under the keys float_x, float_y and float_right.
 */
package com.sp.sdk.utils;

import android.content.Context;

/**
 * 悬浮球位置与停靠边的存储
 */
public class PreferebceManager {

	private final Context mContext;

	public PreferebceManager(Context context) {
		mContext = context;
	}

	public float getFloatX() {
		// Returns 0 until a position has been saved.
		return XPreferenceUtil.getPreference(mContext, "float_x", 0f);
	}

	public void setFloatX(float x) {
		XPreferenceUtil.savePreference(mContext, "float_x", x);
	}

	public float getFloatY() {
		return XPreferenceUtil.getPreference(mContext, "float_y", 0f);
	}

	public void setFloatY(float y) {
		XPreferenceUtil.savePreference(mContext, "float_y", y);
	}

	public boolean isDisplayRight() {
		// Returns false, meaning not docked right, until a value has been saved.
		return XPreferenceUtil.getPreference(mContext, "float_right", false);
	}

	public void setDisplayRight(boolean isRight) {
		XPreferenceUtil.savePreference(mContext, "float_right", isRight);
	}
}
