/*
 * Dialog 80% of the screen wide that shows the signed-in account name, formatted into the
 * sp_user_account string, with a close button.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XResourceUtil;

/**
 * 悬浮窗 "账号" (原生模式): 显示当前登录的账号
 */
public class UserInfoDialog extends BaseDialog {

	private TextView mTvAccount;
	private View mBtnClose;

	public UserInfoDialog(Context context) {
		super(context, 0.8f);
	}

	@Override
	protected void loadLayout() {
		setContentView("sp_user_info_dialog");
	}

	@Override
	protected void findViewById() {
		mTvAccount = findViewById(XResourceUtil.getId(getContext(), "sp_tv_user_account"));
		mBtnClose = findViewById(XResourceUtil.getId(getContext(), "sp_btn_user_close"));
	}

	@Override
	protected void setListener() {
		mBtnClose.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The name is read from MasterAPI once, in onCreate, so a later account change shows only
		// in a new dialog.
		mTvAccount.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "sp_user_account"),
				MasterAPI.getInstance().getUsername()));
	}

	@Override
	public void onClick(View v) {
		// Only the close button is registered, so any click here closes.
		dismiss();
	}
}
