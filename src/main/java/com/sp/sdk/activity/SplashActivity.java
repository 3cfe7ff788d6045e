/*
 * Shows a full-screen, centre-cropped image for SPLASH_TIME and then finishes itself. The
 * orientation value decides two things: the locked screen orientation and which stored logo
 * address is read. With 0 or any other value, nothing is locked and the current configuration
 * orientation picks the key.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.utils.imageloader.CustomBitmapUtils;

/**
 * 闪屏: 按 "orientation" (Configuration 的取值: 2 横屏, 1 竖屏, 0 跟随) 显示
 * "splashImgName" 图片, 若配置下发过该方向的 logo 地址则显示该地址的图片, 片刻后关闭。
 */
public class SplashActivity extends Activity {

	/**
	 * Display time in milliseconds, passed to postDelayed below.
	 */
	private static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = getIntent().getIntExtra("orientation", 0);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// Rotation stays free here. The live orientation, for example 1 on a device held
			// upright, then picks logo_portrait_url.
			orientation = getResources().getConfiguration().orientation;
		}

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(imageView);

		String logoUrl = XPreferenceUtil.getPreference(this, orientation == Configuration.ORIENTATION_LANDSCAPE
				? "logo_landscape_url" : "logo_portrait_url", "");
		// The bundled image is set first, so it is what remains on screen when no logo address is
		// stored.
		imageView.setImageResource(XResourceUtil.getMipmapId(this, getIntent().getStringExtra("splashImgName")));
		if (!TextUtils.isEmpty(logoUrl)) {
			CustomBitmapUtils.getInstance().display(imageView, logoUrl);
		}

		// The delay counts from onCreate, so the splash closes about 2000 ms after it starts
		// whether or not the logo has loaded.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SPLASH_TIME);
	}
}
