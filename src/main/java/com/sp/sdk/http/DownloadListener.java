package com.sp.sdk.http;

/**
 * 下载进度监听
 */
public interface DownloadListener {

    /**
     * @param current 已下载的字节数（含断点续传的起始点）
     * @param total   文件总字节数，未知时为 -1
     */
    void onProgress(long current, long total);
}
