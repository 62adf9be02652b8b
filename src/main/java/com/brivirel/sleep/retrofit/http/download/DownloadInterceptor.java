/*
 * Swaps each response body for a ProgressBody. As the caller reads that body, the percentage read
 * so far is posted to the listener on the main thread. Counting happens in the forwarding source
 * that ProgressBody builds on its first source() call, and the counters last only for that one
 * response.
 */
package com.brivirel.sleep.retrofit.http.download;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载拦截器：包装响应体，读取时把进度百分比回调给 DownloadListener（主线程）
 */
public class DownloadInterceptor implements Interceptor {

    private final DownloadListener mListener;

    public DownloadInterceptor(DownloadListener listener) {
        mListener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Without a listener or a body there is nothing to report, so the response is returned
        // untouched.
        if (mListener == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressBody(response.body(), mListener)).build();
    }

    /**
     * 每读到一段数据就计算百分比，百分比变化时才回调
     */
    private static class ProgressBody extends ResponseBody {

        private final ResponseBody mBody;
        private final DownloadListener mListener;
        /**
         * Bound to the main looper at construction, so callbacks run there whatever thread reads
         * the body.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private BufferedSource mSource;

        ProgressBody(ResponseBody body, DownloadListener listener) {
            mBody = body;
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
            // Built once and cached, so every caller of source() shares one buffer and one byte
            // count.
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    private long mRead;
                    private int mLastProgress = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // End of stream returns -1, which must not be subtracted from the count.
                        mRead += read == -1 ? 0 : read;
                        long total = contentLength();
                        // For example, a total of 2000 with 500 bytes read gives 25. With an
                        // unknown length (contentLength -1) the value stays 0 until end of stream,
                        // then becomes 100.
                        int progress = total > 0 ? (int) (mRead * 100 / total) : (read == -1 ? 100 : 0);
                        // Many reads map to the same percent, so posting only on change keeps
                        // callbacks to at most 101 per body.
                        if (progress != mLastProgress) {
                            mLastProgress = progress;
                            mHandler.post(() -> mListener.onProgress(progress));
                        }
                        return read;
                    }
                });
            }
            return mSource;
        }
    }
}
