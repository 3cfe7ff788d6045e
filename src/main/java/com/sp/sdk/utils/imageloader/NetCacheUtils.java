/*
 * Network level of the image loader: a blocking HttpURLConnection fetch whose result is put into
 * the disk and memory caches held by the CustomBitmapUtils singleton, so later lookups skip the
 * network.
 */
package com.sp.sdk.utils.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.sp.sdk.utils.BackgroundTasks;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络加载: 下载后写入本地与内存缓存，再显示到 ImageView (在子线程调用)
 */
public class NetCacheUtils {

    public void getBitmapFromNet(final ImageView imageView, String url) {
        // This blocks on network I/O, which on Android's main thread throws
        // NetworkOnMainThreadException. On a failed download the method returns early and the view
        // keeps what it showed.
        final Bitmap bitmap = download(url);
        if (bitmap == null) {
            return;
        }
        CustomBitmapUtils.getInstance().getLocalCacheUtils().setBitmap2Local(url, bitmap);
        CustomBitmapUtils.getInstance().getMemoryCacheUtils().setBitmap2Memory(url, bitmap);
        // Views may only be touched on the UI thread, so setting the bitmap is handed to
        // BackgroundTasks.runOnUiThread. The captured imageView may be null.
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Returns null on a non-200 status, on any exception, or when the body cannot be decoded. The
     * finally block disconnects on every path.
     */
    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Caps both the wait to connect and each wait for data at 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
