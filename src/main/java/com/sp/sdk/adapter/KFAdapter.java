/*
 * Shows work orders in a list. Each row gets its title, its creation time formatted from seconds,
 * and a new-reply mark, and a click passes that row's bean to the ClickCallback. A null list is
 * replaced by an empty ArrayList, so the ArrayAdapter always has a backing list to work with.
 */
package com.sp.sdk.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sp.sdk.entity.KFListBean;
import com.sp.sdk.utils.XResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的工单列表: 标题、提交时间, 有未读的客服回复 (status "2" 且 rate "0") 时显示标记
 */
public class KFAdapter extends ArrayAdapter<KFListBean.DataBean> {

	private final Context mContext;
	private final ClickCallback mClickCallback;

	public interface ClickCallback {
		void onClickItem(KFListBean.DataBean bean);
	}

	public KFAdapter(Context context, int resource, List<KFListBean.DataBean> list, ClickCallback clickCallback) {
		// An empty ArrayList stands in for null, so getCount returns 0 instead of failing.
		super(context, resource, list == null ? new ArrayList<KFListBean.DataBean>() : list);
		mContext = context;
		mClickCallback = clickCallback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(XResourceUtil.getLayoutId(mContext, "sp_item_kf_work_order"), parent, false);
		}
		// bean is final so the click listener below reports the row bound in this call.
		// create_time is a long, so multiplying it by 1000 for milliseconds cannot overflow for
		// realistic second counts.
		final KFListBean.DataBean bean = getItem(position);
		((TextView) convertView.findViewById(XResourceUtil.getId(mContext, "sp_tv_kf_title"))).setText(bean.getTitle());
		// create_time 为秒
		((TextView) convertView.findViewById(XResourceUtil.getId(mContext, "sp_tv_kf_time")))
				.setText(DateFormat.format("yyyy-MM-dd HH:mm", bean.getCreate_time() * 1000));
		// Both values must match exactly: status "2" with rate "1", or status "1" with rate "0",
		// hides the mark.
		convertView.findViewById(XResourceUtil.getId(mContext, "sp_tv_kf_new")).setVisibility(
				"2".equals(bean.getStatus()) && "0".equals(bean.getRate()) ? View.VISIBLE : View.GONE);
		// A fresh listener is set each time because recycled rows would otherwise report the bean
		// they showed earlier.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickCallback != null) {
					mClickCallback.onClickItem(bean);
				}
			}
		});
		return convertView;
	}
}
