/*
 * Builds a prompt dialog from the sp_main_dialog layout, which XResourceUtil looks up by name,
 * with a title, a tip and three buttons. The setters only change the text, visibility or click
 * listener of views already found in the constructor. A listener set through one of the listener
 * setters replaces that button's default dismiss listener. That button then no longer closes the
 * dialog unless the new listener calls dismiss itself.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 通用提示框: 标题、提示内容与 取消/其他/确定 三个按钮。
 * 视图在构造时建好, 所以 show() 之前即可设置文字与监听; 未设置监听的按钮点击后关闭对话框。
 */
public class MainDialog extends Dialog {

	private TextView mTvTitle, mTvTip;
	private Button mBtnCancel, mBtnOther, mBtnConfirm;

	public MainDialog(Context context) {
		super(context, XResourceUtil.getStyleId(context, "sp_dialog"));
		View view = LayoutInflater.from(context).inflate(XResourceUtil.getLayoutId(context, "sp_main_dialog"), null);
		mTvTitle = view.findViewById(XResourceUtil.getId(context, "sp_md_title"));
		mTvTip = view.findViewById(XResourceUtil.getId(context, "sp_md_tip"));
		mBtnCancel = view.findViewById(XResourceUtil.getId(context, "sp_md_cancel"));
		mBtnOther = view.findViewById(XResourceUtil.getId(context, "sp_md_other"));
		mBtnConfirm = view.findViewById(XResourceUtil.getId(context, "sp_md_confirm"));
		// One shared listener gives all three buttons the same close-on-click default until a
		// listener setter replaces it.
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		mBtnCancel.setOnClickListener(dismiss);
		mBtnOther.setOnClickListener(dismiss);
		mBtnConfirm.setOnClickListener(dismiss);
		// The window is sized only after the content is set. On a 1080-pixel-wide screen the width
		// becomes (int)(1080 * 0.8) = 864, and the height follows the content.
		setContentView(view);
		// 宽度为屏幕宽度的80%
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setTitleText(String text) {
		mTvTitle.setText(text);
		// Setting text also makes the title visible; nothing in this class hides it again.
		mTvTitle.setVisibility(View.VISIBLE);
	}

	public void setTipText(String text) {
		mTvTip.setText(text);
	}

	public void setCancelText(String text) {
		mBtnCancel.setText(text);
	}

	public void setOtherText(String text) {
		mBtnOther.setText(text);
	}

	public void setConfimText(String text) {
		mBtnConfirm.setText(text);
	}

	public void setCancelIsGone(boolean isGone) {
		mBtnCancel.setVisibility(isGone ? View.GONE : View.VISIBLE);
	}

	public void setOhterIsGone(boolean isGone) {
		mBtnOther.setVisibility(isGone ? View.GONE : View.VISIBLE);
	}

	/**
	 * This overloads Dialog.setOnCancelListener rather than overriding it, because the parameter
	 * is a View.OnClickListener. It only affects clicks on the cancel button.
	 */
	public void setOnCancelListener(View.OnClickListener listener) {
		mBtnCancel.setOnClickListener(listener);
	}

	public void setOnOhterListener(View.OnClickListener listener) {
		mBtnOther.setOnClickListener(listener);
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		mBtnConfirm.setOnClickListener(listener);
	}
}
