/*
 * Shows images in ImageView widgets by trying three caches in order: memory, then local storage,
 * then the network. A memory hit is applied on the calling thread; a miss moves the local read to
 * a worker from ThreadHelper and posts the result to the UI thread through BackgroundTasks, and a
 * local miss hands the view and URL to NetCacheUtils. Local hits are copied into memory so later
 * calls for the same URL hit the first level. One instance is shared through a lazily loaded
 * holder class.
 */
package com.sp.sdk.utils.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sp.sdk.adapter.GvImgListAdapter;
import com.sp.sdk.utils.BackgroundTasks;
import com.sp.sdk.utils.ThreadHelper;

public class CustomBitmapUtils {

    private NetCacheUtils netCacheUtils;
    private LocalCacheUtils localCacheUtils;
    private MemoryCacheUtils memoryCacheUtils;
    private Bitmap bitmap;

    public CustomBitmapUtils() {
        netCacheUtils = new NetCacheUtils();
        localCacheUtils = new LocalCacheUtils();
        memoryCacheUtils = new MemoryCacheUtils();
    }

    public LocalCacheUtils getLocalCacheUtils() {
        return localCacheUtils;
    }

    public MemoryCacheUtils getMemoryCacheUtils() {
        return memoryCacheUtils;
    }

    public static CustomBitmapUtils getInstance() {
        return SingletonHolder.customBitmapUtils;
    }

    public void display(ImageView imageView, String url) {
        // 显示图片 优先级 内存 ---》本地 ---》网络
        // 内存
        final Bitmap bitmap = memoryCacheUtils.getBitmapFromMemory(url);
        this.bitmap = bitmap;
        if (bitmap != null) {
            // The image is set directly here, so display must be called on the UI thread.
            imageView.setImageBitmap(bitmap);
            System.out.println("从内存缓存中加载图片");
            return;
        } else {
            // The holder carries the view and the loaded bitmap into the runnable posted to the UI
            // thread.
            final GvImgListAdapter.HolderBean holderBean = new GvImgListAdapter.HolderBean();
            holderBean.imageView = imageView;
            ThreadHelper.INST.execute(new Runnable() {
                @Override
                public void run() {
                    // 本地SD卡
                    final Bitmap bitmap = localCacheUtils.getBitmapFromLocal(url);
                    if (bitmap != null) {

                        holderBean.bitmap = bitmap;
                        // Promotes the local hit to the memory cache so the next display of this
                        // URL returns synchronously.
                        memoryCacheUtils.setBitmap2Memory(url, bitmap);
                        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (holderBean.imageView != null && holderBean.bitmap != null) {
                                    holderBean.imageView.setImageBitmap(holderBean.bitmap);
                                }
                            }
                        });
                    } else {
                        // 联网下载图片
                        netCacheUtils.getBitmapFromNet(holderBean.imageView, url);
                    }

                }
            });
        }
    }

    public void displayLocalImg(final ImageView view, final String url) {
        // Reads on the calling thread; on a miss nothing is shown and no network fetch is made.
        Bitmap bitmap = localCacheUtils.getBitmapFromLocal(url);
        this.bitmap = bitmap;
        if (bitmap != null) {
            memoryCacheUtils.setBitmap2Memory(url, bitmap);
            setImage(view, url, bitmap);
            System.out.println("从本地SD卡加载的图片");
        }
    }

    private void setImage(final ImageView ivPic, final String url, final Bitmap bitmap) {
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The image is applied only when the view's tag equals the URL, so a view reused
                // for another URL keeps its own image, and callers must tag the view with the URL
                // beforehand or nothing appears.
                if (ivPic.getTag() != null && ivPic.getTag().equals(url)) {
                    ivPic.setImageBitmap(bitmap);
                }
            }

        });
    }


    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the holder class is loaded; the JVM runs
         * that class initialization only once, even across threads.
         */
        private static final CustomBitmapUtils customBitmapUtils = new CustomBitmapUtils();
    }
}
