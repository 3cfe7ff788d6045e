/*
 * Memory level of the image loader: an LRU map from address to Bitmap whose budget is counted in
 * bytes.
 */
package com.sp.sdk.utils.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存缓存(最大为可用内存的1/8)
 */
public class MemoryCacheUtils {

    private final LruCache<String, Bitmap> mMemoryCache;

    public MemoryCacheUtils() {
        // For example, a 256 MB heap limit gives a 32 MB cache, and sizeOf reports bitmap bytes so
        // both sides use the same unit.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmapFromMemory(String url) {
        return mMemoryCache.get(url);
    }

    public void setBitmap2Memory(String url, Bitmap bitmap) {
        // LruCache throws on a null value, so a failed decode is simply not cached.
        if (bitmap != null) {
            mMemoryCache.put(url, bitmap);
        }
    }
}
