/*
 * Wraps a download response so that each read of its body reports progress to a DownloadListener.
 * Progress counts from startsPoint, so a resumed download reports its position in the whole file,
 * not just the bytes of this response.
 */
package com.sp.sdk.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载响应体：读取时把进度报给DownloadListener
 */
public class DownloadResponseBody extends ResponseBody {

    private final ResponseBody mBody;
    private final long mStartsPoint;
    private final DownloadListener mListener;
    private BufferedSource mSource;

    public DownloadResponseBody(Response originalResponse, long startsPoint, DownloadListener listener) {
        mBody = originalResponse.body();
        mStartsPoint = startsPoint;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The buffered source is built once and cached; wrapping it a second time would reset
        // readBytes and report wrong progress.
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                private long readBytes = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    if (read != -1) {
                        readBytes += read;
                        long length = contentLength();
                        // Example: resuming at 1000 with a 4000-byte body, after 500 bytes this
                        // reports 1500 of 5000; an unknown length reports -1 as the total.
                        mListener.onProgress(mStartsPoint + readBytes, length == -1 ? -1 : mStartsPoint + length);
                    }
                    return read;
                }
            });
        }
        return mSource;
    }
}
