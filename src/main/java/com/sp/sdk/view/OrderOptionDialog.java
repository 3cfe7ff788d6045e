/*
 * A menu 80% of the screen wide with three buttons: new ticket, ticket list and close. Every click
 * dismisses it first and then opens the chosen follow-up dialog from the same Activity.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.view.View;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 悬浮窗 "工单": 选择提交新工单或查看我的工单
 */
public class OrderOptionDialog extends BaseDialog {

	/**
	 * Kept so the follow-up dialogs and FloatManager can be given the Activity.
	 */
	private final Activity mContext;
	private View mBtnNewOrder, mBtnMyOrder, mBtnClose;

	public OrderOptionDialog(Activity context) {
		super(context, 0.8f);
		mContext = context;
	}

	@Override
	protected void loadLayout() {
		setContentView("sp_order_option_dialog");
	}

	@Override
	protected void findViewById() {
		mBtnNewOrder = findViewById(XResourceUtil.getId(mContext, "sp_btn_new_order"));
		mBtnMyOrder = findViewById(XResourceUtil.getId(mContext, "sp_btn_my_order"));
		mBtnClose = findViewById(XResourceUtil.getId(mContext, "sp_btn_order_close"));
	}

	@Override
	protected void setListener() {
		mBtnNewOrder.setOnClickListener(this);
		mBtnMyOrder.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The close button matches neither branch, so it only dismisses.
		if (v == mBtnNewOrder) {
			CustomerDialog dialog = new CustomerDialog(mContext, 0);
			dialog.show();
			// Unlike the list dialog, the new-ticket dialog is also handed to FloatManager after
			// it is shown.
			FloatManager.getInstance(mContext).setCustomerDialog(dialog);
		} else if (v == mBtnMyOrder) {
			new ProblemListDialog(mContext).show();
		}
	}
}
