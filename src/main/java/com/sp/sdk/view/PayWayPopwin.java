/*
 * Centered popup that lists the payment ways the server allows for this amount and starts the one
 * the player taps. Buttons are added from the osPaySys answer, and the popup appears only when at
 * least one button exists; otherwise the failure is reported at once. The isPaying flag decides
 * whether closing the popup counts as a cancel.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式选择: 向服务器查询本次金额可用的支付方式 (pay_way), 列出其中 SDK 支持的方式。
 * google 走 Google Play 支付 (结果回调 PayCallback), 网页方式 (h5/paypal) 打开支付页面。
 * 未选择就关闭时回调取消。
 */
public class PayWayPopwin extends PopupWindow {

	/**
	 * Only these names get a button, in the order the server sends them; any other way is ignored.
	 */
	private static final String[] SUPPORTED_WAYS = {MainController.GOOGLE_PAY, MainController.H5_PAY, MainController.PAYPAL_PAY};

	private final Activity mActivity;
	private final String mProductId, mProductName, mContentId, mAmount;
	private final PayCallback mCallback;
	private final LinearLayout mLlWays;
	/**
	 * A way button sets this before it dismisses, so the dismiss listener does not also report a
	 * cancel.
	 */
	private boolean isPaying = false;

	/**
	 * @param type 调用方都传 -1, 本类不使用
	 */
	public PayWayPopwin(Activity activity, int type, String productId, String productName,
						String contentId, String amount, PayCallback callback) {
		// Width is 80% of the screen and height follows the content. Passing true makes the popup
		// focusable, so Back can close it.
		super(View.inflate(activity, XResourceUtil.getLayoutId(activity, "sp_pay_way_popwin"), null),
				(int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mActivity = activity;
		mProductId = productId;
		mProductName = productName;
		mContentId = contentId;
		mAmount = amount;
		mCallback = callback;
		// A non-null background together with setOutsideTouchable lets a touch outside dismiss the
		// popup, which then counts as a cancel.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		mLlWays = getContentView().findViewById(XResourceUtil.getId(activity, "sp_ll_pay_ways"));
		getContentView().findViewById(XResourceUtil.getId(activity, "sp_pay_way_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!isPaying) {
					result(mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_pay_way_cancelled")));
				}
			}
		});
	}

	public void openPopWindow(final View parent) {
		MasterAPI.getInstance().osPaySys(mAmount, new MasterAPI.osPaySysCallback() {
			@Override
			public void onResult(String result) {
				// Starts empty, so a reply that is not valid JSON falls back to the built-in
				// message.
				String msg = "";
				try {
					JSONObject json = new JSONObject(result);
					msg = json.optString("msg");
					JSONArray ways = json.optJSONArray("pay_way");
					// A non-zero status or a missing pay_way array adds no button, even though the
					// request itself succeeded.
					if (json.optInt("status") == 0 && ways != null) {
						for (int i = 0; i < ways.length(); i++) {
							addWay(ways.optString(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With no button there is nothing to choose. The game gets the server's message,
				// or sp_pay_way_none when the server sent none, and the popup is never shown, so
				// no cancel follows.
				if (mLlWays.getChildCount() == 0) {
					result(msg.isEmpty() ? mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_pay_way_none")) : msg);
					return;
				}
				showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		});
	}

	private void addWay(final String way) {
		for (String supported : SUPPORTED_WAYS) {
			if (supported.equals(way)) {
				Button button = new Button(mActivity);
				// The label comes from a string resource named sp_pay_way_ followed by the way, so
				// each supported way needs one. A way listed twice gets two buttons.
				button.setText(mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_pay_way_" + way)));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isPaying = true;
						dismiss();
						// Google Play receives the game's PayCallback. The web ways start through
						// thirdPay, which is not given the callback.
						if (MainController.GOOGLE_PAY.equals(way)) {
							MasterAPI.getInstance().googlePay(mAmount, mProductId, mContentId, mProductName, mCallback);
						} else {
							MasterAPI.getInstance().thirdPay(mAmount, mProductId, mContentId);
						}
					}
				});
				mLlWays.addView(button);
				return;
			}
		}
	}

	/** 未能发起支付: 以 404 回调给游戏 */
	private void result(String msg) {
		// Status 404 marks a payment that never started, whether cancelled or because no way was
		// offered. Without a callback, nothing is reported.
		if (mCallback != null) {
			PayOrder order = new PayOrder();
			order.setStatus(404);
			order.setMsg(msg);
			mCallback.onResult(order);
		}
	}
}
