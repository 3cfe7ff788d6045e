/*
 * Fills a grid with one centre-cropped ImageView per image address, loads each through the shared
 * CustomBitmapUtils and reports the tapped address to Iclick. Cells are built in code rather than
 * inflated; a recycled convertView is cast and reused as the ImageView itself.
 */
package com.sp.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sp.sdk.utils.imageloader.CustomBitmapUtils;

import java.util.List;

/**
 * 工单详情中一条记录所附的图片 (网络地址), 点击交给 Iclick 预览
 */
public class YlGvImgListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mImgs;
	private final Iclick mIclick;

	public interface Iclick {
		void click(String img);
	}

	public YlGvImgListAdapter(Context context, List<String> imgs, Iclick iclick) {
		mContext = context;
		// The list is kept as given, not copied; a null list would make getCount throw.
		mImgs = imgs;
		mIclick = iclick;
	}

	@Override
	public int getCount() {
		return mImgs.size();
	}

	@Override
	public String getItem(int position) {
		return mImgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The height is 80 dp converted to pixels and truncated: 160 px at density 2.0, 220 px
			// at 2.75, with the width filling the column.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (80 * mContext.getResources().getDisplayMetrics().density)));
		}
		final String img = getItem(position);
		CustomBitmapUtils.getInstance().display(imageView, img);
		// Rebinding the listener on every call makes a recycled cell report its current address,
		// not an earlier one.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIclick != null) {
					mIclick.click(img);
				}
			}
		});
		return imageView;
	}
}
