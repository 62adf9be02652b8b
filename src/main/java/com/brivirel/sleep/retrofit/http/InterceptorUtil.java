/*
 * Builds two OkHttp interceptors. One logs the method, URL, status and elapsed time without
 * reading the body; the other adds the token header from the current user when one is set. The
 * token is read from MyApplication on every request, so a login change applies to the next call
 * without rebuilding the client.
 */
package com.brivirel.sleep.retrofit.http;

import android.text.TextUtils;
import android.util.Log;

import com.brivirel.sleep.app.MyApplication;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器：日志、token
 */
public class InterceptorUtil {

    private static final String TAG = "----Retrofit----";

    /**
     * 请求头里携带 token 的字段名
     */
    public static final String HEADER_TOKEN = "token";

    /**
     * 日志拦截器：只打印请求行、返回码和耗时，不读取响应体（下载时也可使用）
     */
    public static Interceptor LogInterceptor() {
        return chain -> {
            Request request = chain.request();
            long start = System.currentTimeMillis();
            Log.d(TAG, "--> " + request.method() + " " + request.url());
            // Exceptions from proceed propagate, so a failed call logs only the request line.
            Response response = chain.proceed(request);
            Log.d(TAG, "<-- " + response.code() + " " + request.url()
                    + " (" + (System.currentTimeMillis() - start) + "ms)");
            return response;
        };
    }

    /**
     * token 拦截器：已登录（含游客）时在请求头加上当前用户的 token
     */
    public static Interceptor tokenInterceptor() {
        return chain -> {
            Request request = chain.request();
            MyApplication app = MyApplication.getContext();
            if (app != null && app.mUserModel != null && !TextUtils.isEmpty(app.mUserModel.getToken())) {
                // header replaces any existing token header rather than adding a second one.
                request = request.newBuilder().header(HEADER_TOKEN, app.mUserModel.getToken()).build();
            }
            return chain.proceed(request);
        };
    }
}
