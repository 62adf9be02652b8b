/*
 * Returns whatever InterceptorUtil's matching methods return, so image uploads get the same token
 * and log interceptors.
 */
package com.brivirel.sleep.retrofit.http;

import okhttp3.Interceptor;

/**
 * 图片上传用的拦截器，与业务请求相同：token 与日志
 */
public class InterceptorUtil_image {

    public static Interceptor tokenInterceptor() {
        return InterceptorUtil.tokenInterceptor();
    }

    public static Interceptor LogInterceptor() {
        return InterceptorUtil.LogInterceptor();
    }
}
