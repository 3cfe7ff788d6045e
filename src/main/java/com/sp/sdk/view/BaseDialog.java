/*
 * Base for the SDK dialogs: subclasses build their content in four hooks that run once from
 * onCreate. The order matters, because loadLayout must set the content view before findViewById
 * can find controls, and setListener uses the fields filled there. The dialog itself is the click
 * listener that subclasses attach to their views.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sp.sdk.utils.XResourceUtil;

/**
 * SDK 对话框的基类: onCreate 中依次调用 loadLayout、findViewById、setListener、processLogic,
 * 然后按构造参数设置窗口大小 (全屏, 或屏幕宽度的一定比例)。
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	/**
	 * Share of the screen width. It stays 0 when the boolean constructor is used, which leaves the
	 * width from the style.
	 */
	private float mWidthRatio;
	private boolean mFullScreen;

	/**
	 * @param widthRatio 对话框宽度占屏幕宽度的比例, 高度随内容
	 */
	public BaseDialog(Context context, float widthRatio) {
		// The theme is found by name, so every dialog shares sp_dialog.
		super(context, XResourceUtil.getStyleId(context, "sp_dialog"));
		mWidthRatio = widthRatio;
	}

	/**
	 * @param fullScreen true 时对话框铺满屏幕
	 */
	public BaseDialog(Context context, boolean fullScreen) {
		super(context, XResourceUtil.getStyleId(context, "sp_dialog"));
		mFullScreen = fullScreen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadLayout();
		findViewById();
		setListener();
		processLogic();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Full screen takes priority over the ratio. With a ratio of 0.8 on a 1080-pixel-wide
		// screen, the width becomes 864 pixels and the height is left as it was.
		if (mFullScreen) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		} else if (mWidthRatio > 0) {
			lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * mWidthRatio);
		}
		getWindow().setAttributes(lp);
	}

	/**
	 * 按布局名设置内容视图
	 */
	public void setContentView(String layoutName) {
		setContentView(XResourceUtil.getLayoutId(getContext(), layoutName));
	}

	/** 加载布局 */
	protected abstract void loadLayout();

	/** 查找控件 */
	protected abstract void findViewById();

	/** 设置监听 */
	protected abstract void setListener();

	/** 处理数据与逻辑 */
	protected abstract void processLogic();
}
