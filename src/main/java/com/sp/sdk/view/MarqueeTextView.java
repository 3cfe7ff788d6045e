/*
 * Frame-driven horizontal ticker built on scrollTo: each run() call moves the text one step and
 * posts itself again after FRAME_MS. startScrollShow only resets state and reports the start, so
 * run() must be called once afterwards to begin the chain. Stopping returns without reposting,
 * which ends the chain.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动公告: 单行文字从右向左移过, 重复 circleTimes 遍后停止并通知监听者。
 * 每帧由 run() 推进, startScrollShow() 之后调用 run() 开始。
 */
public class MarqueeTextView extends TextView implements Runnable {

	private static final int FRAME_MS = 20;

	private float mScrollX;
	/**
	 * Starts true, so run() does nothing before startScrollShow.
	 */
	private boolean isStop = true;
	/**
	 * Defers placing the text at the right edge until the view has a width.
	 */
	private boolean isRestart;
	private int mCircleTimes = 1;
	private int mPassed;
	/** 每秒移动的像素 */
	private int mSpeed = 60;
	private MarqueeScrollListener mListener;

	public interface MarqueeScrollListener {
		/** true 开始滚动, false 滚动结束 */
		void onScrollStatus(boolean status);
	}

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarqueeScrollListener(MarqueeScrollListener listener) {
		mListener = listener;
	}

	public void setCircleTimes(int circleTimes) {
		mCircleTimes = circleTimes;
	}

	public void setSpeed(int speed) {
		mSpeed = speed;
	}

	public void startScrollShow() {
		isStop = false;
		isRestart = true;
		mPassed = 0;
		if (mListener != null) {
			mListener.onScrollStatus(true);
		}
	}

	@Override
	public void run() {
		if (isStop) {
			return;
		}
		// 尚未完成布局时先等待
		if (getWidth() > 0) {
			if (isRestart) {
				isRestart = false;
				// A negative scroll shifts content to the right, so -width places the start of the
				// text just past the right edge.
				mScrollX = -getWidth();
			}
			// Each frame moves mSpeed × 20 / 1000 pixels: 1.2 px at 60 px/s. A 300 px view with
			// 600 px of text needs 900 px, which is 750 frames or about 15 s per pass.
			mScrollX += mSpeed * FRAME_MS / 1000f;
			// 文字整体移出左边界算一遍
			if (mScrollX >= getPaint().measureText(getText().toString())) {
				mPassed++;
				// A count of zero or less still shows one full pass.
				if (mPassed >= mCircleTimes) {
					isStop = true;
					if (mListener != null) {
						mListener.onScrollStatus(false);
					}
					return;
				}
				mScrollX = -getWidth();
			}
			scrollTo((int) mScrollX, 0);
		}
		postDelayed(this, FRAME_MS);
	}
}
