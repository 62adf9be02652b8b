/*
 * Builds one shared Retrofit setup for the business host. Its OkHttp client uses 5, 10 and 60
 * second connect, read and write timeouts and a logging interceptor, and Retrofit gets a
 * Gson-based converter and an RxJava2 call adapter. Callers fetch the instance with getInstance
 * and turn API interfaces into call objects with create. getInstance(String) replaces the shared
 * instance with one built for the given base URL. From then on, callers of either getInstance get
 * that host until it is replaced again.
 */
package com.brivirel.sleep.retrofit.http;

import com.brivirel.sleep.app.Constant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit 工厂（业务域名）
 */
public class RetrofitFactory_Buss {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile RetrofitFactory_Buss mRetrofitFactory;

    /**
     * Set once per instance, so moving to another host means building a new factory rather than
     * changing this field.
     */
    private final Retrofit mRetrofit;

    /**
     * 设置默认域名
     */
    private RetrofitFactory_Buss() {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//连接超时的数量("超时时间")
                .readTimeout(10, TimeUnit.SECONDS)//读超时
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Constant.GENERALHOST_BUSS)//服务器地址
                .addConverterFactory(MGsonConverterFactory.create(false))//设置数据的解析器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//设置使用RxJava
                .client(mOkHttpClient)//设置OkHttp客户端
                .build();
    }

    /**
     * 使用指定域名
     */
    private RetrofitFactory_Buss(String baseUrl) {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//连接超时的数量("超时时间")
                .readTimeout(10, TimeUnit.SECONDS)//读超时
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.LogInterceptor())//日志拦截器
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)//服务器地址
                .addConverterFactory(MGsonConverterFactory.create(false))//设置数据解析器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//设置使用RxJava
                .client(mOkHttpClient)//设置OkHttp客户端
                .build();
    }

    /**
     * 获取单例模式
     */
    public static RetrofitFactory_Buss getInstance() {
        // The first check avoids taking the class lock once an instance exists.
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_Buss.class) {
                // Checked again under the lock so that two threads racing past the first check
                // build only one instance.
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_Buss();
                }
            }
        }
        return mRetrofitFactory;
    }

    /**
     * 按指定域名重新创建实例对象
     */
    public static synchronized RetrofitFactory_Buss getInstance(String baseUrl) {
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_Buss.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_Buss(baseUrl);
                }
            }
        } else {
            // Unlike the no-argument getter, an existing instance is always replaced, so each call
            // builds a new client and Retrofit even when the URL is unchanged.
            mRetrofitFactory = null;
            mRetrofitFactory = new RetrofitFactory_Buss(baseUrl);
        }
        return mRetrofitFactory;
    }

    /**
     * 获取其他api接口对象
     */
    public <T> T create(final Class<T> clazz) {
        // Each call returns a fresh proxy for the interface, backed by this instance's client and
        // base URL.
        return mRetrofit.create(clazz);
    }


}
