/*
 * Disk level of the image loader, filled by NetCacheUtils after each download. Lookups and stores
 * derive the same file name from the address, so an image stored under a url is found again with
 * that same url.
 */
package com.sp.sdk.utils.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XMD5;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 本地缓存: 本地图片路径直接读取，网络图片按地址的MD5存放在 SDK 目录的 image_cache 下
 */
public class LocalCacheUtils {

    private static final String CACHE_PATH = FileManagerUtils.BASE_FILE_PATH + "/image_cache";

    public Bitmap getBitmapFromLocal(String url) {
        File file = new File(url);
        // When the url is not an existing file, it is treated as a web address and mapped to its
        // cache file. If neither file exists, null is returned.
        if (!file.isFile()) {
            file = new File(CACHE_PATH, XMD5.getMD5(url));
        }
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void setBitmap2Local(String url, Bitmap bitmap) {
        File dir = new File(CACHE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, XMD5.getMD5(url)))) {
            // PNG is lossless, so the quality 100 has no effect. Any failure while writing is
            // printed and swallowed, so the caller gets no signal.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
