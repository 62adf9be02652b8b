/*
 * Lazily builds one shared Retrofit for the general host. It is used for requests that need the
 * image token interceptor, such as the multipart suggestion upload in RetrofitMethod. Its OkHttp
 * client runs tokenInterceptor and then LogInterceptor, so logging sees the request as the token
 * interceptor passes it on.
 */
package com.brivirel.sleep.retrofit.http;

import com.brivirel.sleep.app.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit 图片上传, token 拦截器
 */
public class RetrofitFactory_img {

    /**
     * Assigned only in the constructor, and the constructor runs once per shared instance.
     */
    private Retrofit mRetrofit;

    /**
     * Volatile so the double-checked locking in getInstence publishes a fully built instance.
     */
    private static volatile RetrofitFactory_img mRetrofitFactory;


    private RetrofitFactory_img() {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//连接超时的数量("超时时间")
                .readTimeout(10, TimeUnit.SECONDS)//读超时
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil_image.tokenInterceptor())//添加头部
                .addInterceptor(InterceptorUtil_image.LogInterceptor())//日志拦截器
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.GENERALHOST)//服务器地址
                .addConverterFactory(MGsonConverterFactory.create(false))//设置数据的解析器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//设置使用RxJava
                .client(mOkHttpClient)//设置OkHttp客户端
                .build();

    }


    /**
     * 获取单例模式
     */
    public static RetrofitFactory_img getInstence() {
        // The outer check skips locking after creation, and the inner check stops racing threads
        // from each building an instance.
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_img.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_img();
                }
            }
        }
        return mRetrofitFactory;
    }


    public <T> T create(final Class<T> clazz) {
        return mRetrofit.create(clazz);
    }


}
