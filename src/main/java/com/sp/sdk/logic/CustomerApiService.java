/*
 * Submits a customer work order to the server. It builds the common request parameters, adds the
 * form fields and posts them, as a multipart upload when attachments are given. The response text
 * goes to the caller's NativeCallback, and failures are shown through LoginModel's error tip.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.net.Uri;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;

import java.util.List;

public class CustomerApiService {
	
	private final Activity mActivity;
	/**
	 * Created eagerly when the class loads, so it captures whatever Activity MasterAPI holds at
	 * that moment and never replaces it.
	 */
	private static CustomerApiService mCustomerApiService = new CustomerApiService();
	
	private CustomerApiService() {
		mActivity = MasterAPI.getInstance().getActivity();
	}
	public static CustomerApiService getInstance() {
		return mCustomerApiService;
		
	}
	
	public void commitWorkorder(final String gameName, final String character_name,
			final String question, final String service,
			final String server_id, final String character_id,
			final String email, final int workOrderId, final List<Uri> uris,
			final NativeCallback nativeCallback) {
		ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
		OkHttpParams params = paramsGenerate.getCommonParams(mActivity, true);
		params.put("character_name", character_name);
		params.put("game_name", gameName);
		params.put("question", question);
		params.put("service", service);
		// When null, these optional fields are sent as empty strings rather than left out.
		params.put("server_id", server_id == null ? "" : server_id);
		params.put("character_id", character_id == null ? "" : character_id);
		params.put("email", email == null ? "" : email);
		params.put("work_order_id", workOrderId);
		params.put("json", 1);
		// updataUrl does not rewrite COMMIT_WORK_ORDER, so its leading '/' is dropped here to
		// avoid a double slash after BASE_URL.
		String commitUrl = Constant.BASE_URL + Constant.COMMIT_WORK_ORDER.substring(1); // BASE_URL ends with "/"
		// A null or empty list takes the plain post below.
		if (uris != null && uris.size() > 0)
			OkHttp.getInstance(mActivity).postUpLoad(commitUrl, params, uris, false, new OKHttpCallback("工单提交中...") {

				@Override
				public void onSuccess(String result, Object obj) {
					if (nativeCallback != null)
						nativeCallback.onResult(result);
				}

				@Override
				public void onFailure(Exception e) {
					// On failure nativeCallback is never invoked, so the caller gets no result for
					// a failed submission.
					new LoginModel(mActivity).errorTip(e.getMessage());
				}

			});
		else
			OkHttp.getInstance(mActivity).post(commitUrl, params, false, new OKHttpCallback("工单提交中...") {

				@Override
				public void onSuccess(String result, Object obj) {
					if (nativeCallback != null)
						nativeCallback.onResult(result);
				}

				@Override
				public void onFailure(Exception e) {
					new LoginModel(mActivity).errorTip(e.getMessage());
				}

			});
	}


}
