/*
 * Binds the message records of one support ticket into list rows. A row is inflated only when the
 * ListView passes no recycled view, and every getView refills all of it: sender label, text, time,
 * and an image grid shown only for records with images.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sp.sdk.adapter.YlGvImgListAdapter;
import com.sp.sdk.entity.KFDetailBean;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * 工单详情的记录: 提问/客服回复、内容、时间及所附图片
 */
public class KFDetailsAdapter extends ArrayAdapter<KFDetailBean.DataBean> {

	private final Context mContext;
	private YlGvImgListAdapter.Iclick mImgClick;

	/**
	 * The resource id only goes to ArrayAdapter; getView inflates its own layout instead.
	 */
	public KFDetailsAdapter(Context context, int resource, List<KFDetailBean.DataBean> list) {
		super(context, resource, list);
		mContext = context;
	}

	/**
	 * Read on every getView, so a listener set later applies only to rows bound after that.
	 */
	public void setOnImgClickListener(YlGvImgListAdapter.Iclick imgClick) {
		mImgClick = imgClick;
	}

	/**
	 * Replaces all rows, and a null list leaves the adapter empty. By default ArrayAdapter
	 * notifies the list on both clear and addAll.
	 */
	public void setNewData(List<KFDetailBean.DataBean> list) {
		clear();
		if (list != null) {
			addAll(list);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view already has this layout, so only the first visible rows are
			// inflated.
			convertView = LayoutInflater.from(mContext).inflate(XResourceUtil.getLayoutId(mContext, "sp_item_kf_detail"), parent, false);
		}
		KFDetailBean.DataBean bean = getItem(position);
		// type 2 为客服回复, 其余为玩家提问
		((TextView) convertView.findViewById(XResourceUtil.getId(mContext, "sp_tv_kf_from"))).setText(mContext.getString(
				XResourceUtil.getStringId(mContext, bean.getType() == 2 ? "sp_kf_from_service" : "sp_kf_from_user")));
		((TextView) convertView.findViewById(XResourceUtil.getId(mContext, "sp_tv_kf_content"))).setText(bean.getContent());
		// create_time 为秒
		((TextView) convertView.findViewById(XResourceUtil.getId(mContext, "sp_tv_kf_time")))
				.setText(DateFormat.format("yyyy-MM-dd HH:mm", bean.getCreate_time() * 1000));
		GridView gvImgs = convertView.findViewById(XResourceUtil.getId(mContext, "sp_gv_kf_imgs"));
		// Visibility is set in both branches because a recycled row keeps the state of the record
		// it showed before. A new image adapter is built for every bind.
		if (bean.getImgs() != null && bean.getImgs().size() > 0) {
			gvImgs.setVisibility(View.VISIBLE);
			gvImgs.setAdapter(new YlGvImgListAdapter(mContext, bean.getImgs(), mImgClick));
		} else {
			gvImgs.setVisibility(View.GONE);
		}
		return convertView;
	}
}
