/*
 * Performs plain HttpURLConnection GET requests off the main thread. doGetAsyn starts a new thread
 * per call, doGet reads the whole body as a UTF-8 string, and the outcome is posted back to the
 * main looper. Any failure, including a non-200 status, reaches the callback as null rather than
 * as an exception.
 */
package com.thl.wechatutils.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * 5000 ms, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_IN_MILLIONS = 5000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * GET on a background thread; the body comes back on the main thread. A failed request is
     * logged and the callback gets null.
     */
    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final String result = doGet(urlStr);
                    // A null callback still runs the request but skips delivery.
                    if (callBack != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onRequestComplete(result);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doGetAsyn: " + urlStr, e);
                    if (callBack != null) {
                        new Handler(Looper.getMainLooper()).post(() -> callBack.onRequestComplete(null));
                    }
                }
            }
        }.start();
    }

    private static String doGet(String urlStr) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        try {
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("GET");
            // Any status other than 200 is thrown, so doGetAsyn reports null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("responseCode is " + conn.getResponseCode());
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            is.close();
            // The body is buffered whole in memory before decoding, so multi-byte characters split
            // across 1 KB reads still decode correctly.
            return baos.toString("UTF-8");
        } finally {
            // disconnect runs in finally, so it also runs on error paths.
            conn.disconnect();
        }
    }
}
