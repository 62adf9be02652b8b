/*
 * Builds one shared Retrofit for the business API on first use. Its OkHttpClient has the token and
 * log interceptors, and it uses the non-checking Gson converter and RxJava2 call adapters. Every
 * service interface made through create() shares that client and base URL.
 */
package com.brivirel.sleep.retrofit.http;

import com.brivirel.sleep.app.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit 工厂（业务接口），每个请求带上当前用户的 token
 */
public class RetrofitFactory {

    private static RetrofitFactory mRetrofitFactory;

    private final Retrofit mRetrofit;

    private RetrofitFactory() {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//连接超时
                .readTimeout(10, TimeUnit.SECONDS)//读超时
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.tokenInterceptor())//添加 token
                .addInterceptor(InterceptorUtil.LogInterceptor())//日志拦截器
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.GENERALHOST)//服务器地址
                .addConverterFactory(MGsonConverterFactory.create(false))//设置数据的解析器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//设置使用RxJava
                .client(mOkHttpClient)
                .build();
    }

    /**
     * 获取单例
     */
    public static RetrofitFactory getInstence() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from building two factories.
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory();
                }
            }
        }
        return mRetrofitFactory;
    }

    public <T> T create(final Class<T> clazz) {
        return mRetrofit.create(clazz);
    }
}
