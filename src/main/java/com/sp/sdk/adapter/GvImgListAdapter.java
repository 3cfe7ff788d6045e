/*
 * Backs a picture grid. getView reuses or inflates a cell whose height is the computed item size
 * and tags its image with the path. It ticks the checkbox when mSelected holds that path and loads
 * the image unless setScrollState marked scrolling. Selection is a list of paths: select toggles
 * one path and setDefaultSelected replaces the set, and each is followed by notifyDataSetChanged
 * so visible cells redraw. Clicks go to the ClickInterFace with the position; the adapter never
 * toggles selection on its own.
 */
package com.sp.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sp.bean.ImageItem;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.utils.imageloader.CustomBitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择网格 (ImagePickDialog): 方形格子, 已选的打勾。
 * 每个 ImageView 以图片路径为 tag; 滚动中不加载图片, 停下后由对话框按 tag 加载可见的格子。
 */
public class GvImgListAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Cell height in pixels, fixed at construction from the screen width at that time.
	 */
	private final int mItemSize;
	private List<ImageItem> mList = new ArrayList<>();
	private final List<String> mSelected = new ArrayList<>();
	private ClickInterFace mClickListener;
	private boolean isScrolling = false;

	/** 后台加载好的图片经此回到主线程显示, msg.obj 为 HolderBean */
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			HolderBean holderBean = (HolderBean) msg.obj;
			// Both checks drop a message whose view or bitmap is missing.
			if (holderBean.imageView != null && holderBean.bitmap != null) {
				holderBean.imageView.setImageBitmap(holderBean.bitmap);
			}
		}
	};

	public interface ClickInterFace {
		void selectMore(Adapter adapter, int position);
	}

	public static class HolderBean {
		public ImageView imageView;
		public Bitmap bitmap;
	}

	/**
	 * @param numColumns 网格列数, 格子边长为屏幕宽度除以列数
	 */
	public GvImgListAdapter(Context context, int numColumns) {
		mContext = context;
		// Integer division drops the remainder: a 1080-pixel screen over 4 columns gives 270, and
		// 1000 over 3 gives 333. Zero columns would throw ArithmeticException.
		mItemSize = context.getResources().getDisplayMetrics().widthPixels / numColumns;
	}

	public void setData(List<ImageItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setClickListener(ClickInterFace clickListener) {
		mClickListener = clickListener;
	}

	/** 标记已选的图片路径 (复制一份, 之后由 select 切换) */
	public void setDefaultSelected(ArrayList<String> paths) {
		// The paths are copied into mSelected, so later changes to the caller's list have no
		// effect here; a null list makes addAll throw.
		mSelected.clear();
		mSelected.addAll(paths);
		notifyDataSetChanged();
	}

	/** 切换一张图片的选中状态 */
	public void select(ImageItem item) {
		// remove returns false when the path was absent, so one call either unticks or ticks. If
		// the list held a path twice, one call removes a single copy and the path stays ticked.
		if (!mSelected.remove(item.path)) {
			mSelected.add(item.path);
		}
		notifyDataSetChanged();
	}

	/** 刷新选中标记 */
	public void updateCount() {
		// No data changes here; it only redraws the checkboxes from the current mSelected.
		notifyDataSetChanged();
	}

	public void setScrollState(boolean scrolling) {
		isScrolling = scrolling;
	}

	/**
	 * Returns the shared loader singleton, so the dialog and the cells use the same instance.
	 */
	public CustomBitmapUtils getImageLoader() {
		return CustomBitmapUtils.getInstance();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(XResourceUtil.getLayoutId(mContext, "sp_item_pick_img"), parent, false);
			// Only freshly inflated cells get these layout params; recycled cells keep the ones
			// set here on their first use.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemSize));
		}
		ImageView imageView = convertView.findViewById(XResourceUtil.getId(mContext, "sp_iv_pick_img"));
		CheckBox checkBox = convertView.findViewById(XResourceUtil.getId(mContext, "sp_cb_pick_select"));
		String path = getItem(position).path;
		imageView.setTag(path);
		checkBox.setChecked(mSelected.contains(path));
		if (isScrolling) {
			// Clearing the drawable during scrolling keeps a recycled cell from showing its
			// previous picture until the dialog loads the new one by tag.
			imageView.setImageDrawable(null);
		} else {
			CustomBitmapUtils.getInstance().display(imageView, path);
		}
		// A new listener is attached on every bind to capture this position, so a recycled view
		// reports the position it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.selectMore(GvImgListAdapter.this, position);
				}
			}
		});
		return convertView;
	}
}
