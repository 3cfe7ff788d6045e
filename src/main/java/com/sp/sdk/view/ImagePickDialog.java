/*
 * Lets the user pick up to nine JPEG or PNG images from the media store in a full-screen grid
 * dialog, then hands their paths to the customer-service dialog. processLogic starts getImages,
 * which reads MediaStore on a worker thread into mImgs and then signals mHandler, whose handler
 * builds the adapter. Taps on grid items toggle paths in resultList, and the confirm button turns
 * that list into Uris for the CustomerDialog held by the FloatManager singleton. While the grid
 * scrolls, the adapter is flagged as scrolling; when scrolling stops, visible items are loaded
 * from the memory cache or, off the main thread, from the local cache.
 */
package com.sp.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.core.app.ActivityCompat;

import com.sp.bean.ImageFloder;
import com.sp.bean.ImageItem;
import com.sp.sdk.adapter.GvImgListAdapter;
import com.sp.sdk.entity.KFDetailBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.ThreadHelper;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.utils.imageloader.CustomBitmapUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePickDialog extends BaseDialog {

	private Context mContext;

	private int mPicsSize;

	private File mImgDir;

	private List<KFDetailBean.DataBean> mDataList = new ArrayList<>();
	private ArraySet<String> mDirPaths = new ArraySet<>();

	private List<ImageItem> mImgs = new ArrayList<>();
	private ArraySet<ImageFloder> mImageFloders = new ArraySet<>();
	private ArrayList<String> resultList = new ArrayList<>();

	private LinearLayout spFlPreview;
	private ImageView spIvPreView;


	private Button mSpBtnReAsk;
	private TextView mSpTvFolders, mSpBtnComfire;
	private GridView gridView;
	private KFDetailsAdapter kfDetailsAdapter;
	private MainModel mMainModel;
	private TextView mTvTitle;

	private GvImgListAdapter mAdapter;

	/**
	 * The context is later cast to Activity for the permission request and for FloatManager, so it
	 * must be an Activity.
	 */
	public ImagePickDialog(Context context) {
		super(context, true);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void loadLayout() {
		setContentView("sp_image_pick_dialog");
		// Back closes the dialog; taps outside it do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void findViewById() {
		findViewById(XResourceUtil.getId(getContext(), "iv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		gridView = findViewById(XResourceUtil.getId(mContext, "gv_yl_image_pick"));

		mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
		mSpBtnComfire = findViewById(XResourceUtil.getId(getContext(), "yl_btn_comfire"));
		mSpTvFolders = findViewById(XResourceUtil.getId(getContext(), "yl_tv_folders"));


		mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "sp_pick_title")));
		mSpBtnComfire.setOnClickListener(this);
		mSpTvFolders.setOnClickListener(this);

		checkPermission();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Visible range recorded by onScroll. The idle branch advances start_index through the
			// loop, so a second idle state without new scroll callbacks reloads nothing.
			private int start_index, end_index;

			/**
			 * 当滚动状态发生改变时调用
			 *SCROLL_STATE_FLING	列表因用户在屏幕上触摸并抛掷而进行惯性滚动。
			 *SCROLL_STATE_IDLE	列表当前不滚动。
			 *SCROLL_STATE_TOUCH_SCROLL	此视图已被用户触摸，正在滚动该列表。
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						mAdapter.setScrollState(false);
						// Example: firstVisibleItem 8 and visibleItemCount 12 give items 8 through
						// 19. Each image view is found by its tag, which must equal the item's
						// path.
						for (; start_index < end_index; start_index++) {
							final String path = mAdapter.getItem(start_index).path;
							ImageView imageView = gridView
									.findViewWithTag(path);

							Bitmap bitmap = mAdapter
									.getImageLoader()
									.getMemoryCacheUtils()
									.getBitmapFromMemory(path);
							if (bitmap != null) {
								System.out.println("从内存缓存中加载图片");
								imageView.setImageBitmap(bitmap);
							} else {// 加载本地的图片并且设置给imageview
								// On a memory-cache miss, the bitmap is read from the local cache
								// on ThreadHelper's pool and stored in the memory cache. It is
								// then sent with its image view to the adapter's handler, which
								// sets it on the main side.
								final GvImgListAdapter.HolderBean holderBean = new GvImgListAdapter.HolderBean();
								holderBean.imageView = imageView;
								ThreadHelper.INST.execute(new Runnable() {

									@Override
									public void run() {
										Bitmap bitmap = mAdapter
												.getImageLoader()
												.getLocalCacheUtils()
												.getBitmapFromLocal(path);
										// 将加载的图片缓存到内存中
										CustomBitmapUtils.getInstance()
												.getMemoryCacheUtils()
												.setBitmap2Memory(path, bitmap);
										Message msg = Message.obtain();

										holderBean.bitmap = bitmap;
										msg.obj = holderBean;
										mAdapter.mHandler
												.sendMessage(msg);
									}
								});
							}
						}
						break;
					case SCROLL_STATE_FLING:
					case SCROLL_STATE_TOUCH_SCROLL:
						mAdapter.setScrollState(true);
						break;

				}
			}

			/**
			 * 当滚动式调用
			 *
			 * @param view
			 * @param firstVisibleItem
			 *            第一个可见item的位置
			 * @param visibleItemCount
			 *            总的可见item个数
			 * @param totalItemCount
			 *            总的item的个数
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				start_index = firstVisibleItem;
				end_index = firstVisibleItem + visibleItemCount;
			}
		});

		mSpTvFolders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Requests READ_EXTERNAL_STORAGE with request code 102 only when it is not yet granted. The
	 * request is asynchronous, so getImages can still find the permission missing on this opening.
	 */
	private void checkPermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			if (ActivityCompat.checkSelfPermission(mContext,
					Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions((Activity) mContext,
						new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE},102);
			}
		}

	}

	@Override
	protected void processLogic() {
		getImages();
	}

	@Override
	protected void setListener() {

	}


	/**
	 * Builds a new adapter each time a scan finishes and preselects whatever resultList already
	 * holds, such as a list passed to setDefaultList.
	 */
	private void setAdapterData() {
		mAdapter = new GvImgListAdapter(mContext, 4);
		gridView.setAdapter(mAdapter);
		mAdapter.setData(mImgs);

		mAdapter.setClickListener(new GvImgListAdapter.ClickInterFace() {

			@Override
			public void selectMore(Adapter adapter, int position) {
				ImageItem photo = (ImageItem) adapter.getItem(position);
				selectImageFromGrid(photo);
			}
		});

		if (mAdapter != null) {
			mAdapter.setDefaultSelected(resultList);
		}
	}

	/**
	 * Tapping a selected path removes it. Tapping another path adds it, unless nine are already
	 * chosen, in which case a toast is shown and nothing changes. Example: with 3 paths chosen the
	 * confirm label is the confirm text followed by "(3)"; with none it is the bare text.
	 */
	private void selectImageFromGrid(ImageItem image) {
		if (image != null) {
			// 多选模式
			if (resultList.contains(image.path)) {
				resultList.remove(image.path);
				mAdapter.updateCount();
				if (mCallback != null) {
					mCallback.onImageUnselected(image.path);
				}
			} else {
				// 判断选择数量问题
				if (9 == resultList.size()) {
					showToast(mContext.getString(XResourceUtil.getStringId(mContext, "sp_pick_save")));
					return;
				}

				resultList.add(image.path);
				if (mCallback != null) {
					mCallback.onImageSelected(image.path);
				}
			}

			mSpBtnComfire.setText(resultList.size() == 0 ?
					mContext.getString(XResourceUtil.getStringId(mContext, "txt_user_comfirm")) :
					mContext.getString(XResourceUtil.getStringId(mContext, "txt_user_comfirm")) + "(" + resultList.size() + ")");
			mAdapter.select(image);
		}
	}

	private void showToast(String tips) {
		ToastUtils.toastShort(tips);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Without mounted external storage a toast is shown and the grid is never built; nor is it
	 * while the read permission is not granted (its request may still be open). The query runs
	 * off the main thread, newest first by DATE_TAKEN, limited to three MIME types.
	 */
	private void getImages() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.toastShort("检测到没有内存卡");
			return;
		}
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}

		// mImgs is filled on this worker thread and is only given to the adapter once the loop has
		// finished and the handler message arrives.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver contentResolver = mContext.getContentResolver();

				// 只查询jpeg、jpg和png的图片
				Cursor cursor = contentResolver.query(imageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[]{"image/jpeg", "image/png", "image/jpg"},
						MediaStore.Images.Media.DATE_TAKEN + " DESC");

				while (cursor.moveToNext()) {
					// 获取图片的路径
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					String display_name = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

					mImgs.add(new ImageItem(path, display_name, 0L, 0));
				}
				// 释放资源
				cursor.close();

				// 扫描完成，辅助的集合也就释放掉
				mDirPaths = null;

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(1);
			}
		}).start();

	}

	/**
	 * The no-argument Handler constructor in a field initializer binds to the looper of the thread
	 * that constructs the dialog. The message code is not checked, so any message rebuilds the
	 * adapter.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setAdapterData();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id != XResourceUtil.getId(mContext, "yl_tv_folders")
				&& id == XResourceUtil.getId(mContext, "yl_btn_comfire")) {
			List<Uri> uriList = new ArrayList<>();
			for (String s : resultList) {
				// Each stored path becomes a Uri through Uri.parse, so a plain file path gives a
				// Uri with no scheme.
				uriList.add(Uri.parse(s));
			}
			// A CustomerDialog must already be set on the FloatManager singleton. If no manager
			// exists, getInstance builds one from this context, and its dialog is then null.
			FloatManager.getInstance((Activity) mContext).getCustomerDialog().setUriList(uriList); //这里调用客服客户端
			dismiss();
		}
	}

	public void setBg_popup() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 1.0 makes the dialog window fully opaque.
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	private FilenameFilter getFileterImage() {
		FilenameFilter fileFilter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// The suffix match is case-sensitive, so a name such as "IMG.JPG" is rejected.
				if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
					return true;
				}
				return false;
			}
		};

		return fileFilter;
	}

	private void initBigPicPopupWindw(String url) {
	}

	public interface SelectCallback {
		void onImageSelected(String path);

		void onSingleImageSelected(String path);

		void onImageUnselected(String path);

		void onCameraShot(File imageFile);
	}

	private SelectCallback mCallback;

	private HashMap<Integer, Boolean> selectList;

	/**
	 * A null or empty list keeps the current selection. Otherwise the caller's list object itself
	 * becomes resultList, so later taps change that same list.
	 */
	public void setDefaultList(ArrayList<String> result) {
		if (result != null
				&& result.size() > 0) {
			resultList = result;
		}
	}

	private void setToRightDrawable(int position) {
	}

}
