/*
 * Downloads one file through a Retrofit instance of its own. That instance's client carries a
 * DownloadInterceptor bound to the listener, so progress reaches the same listener as start,
 * finish and failure. The body is read and written to disk on an I/O thread, and the result is
 * delivered on the main thread.
 */
package com.brivirel.sleep.update;

import com.brivirel.sleep.app.Constant;
import com.brivirel.sleep.retrofit.base.BaseDownloadObserver;
import com.brivirel.sleep.retrofit.http.InterceptorUtil;
import com.brivirel.sleep.retrofit.http.download.DownloadInterceptor;
import com.brivirel.sleep.retrofit.http.download.DownloadListener;
import com.brivirel.sleep.util.FileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 安装包下载：经 Yin_networkAPI.downloadFile 下载到指定文件，进度与结果回调给 DownloadListener
 */
public class DownloadHelper {

    private final DownloadListener mListener;
    private final Yin_networkAPI mApi;

    public DownloadHelper(DownloadListener listener) {
        mListener = listener;
        // Each helper builds its own client because the progress interceptor is tied to this
        // listener. No converter factory is added, so the map step receives the raw ResponseBody.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DownloadInterceptor(listener))
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        mApi = new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(Constant.GENERALHOST_BUSS)
                .build()
                .create(Yin_networkAPI.class);
    }

    /**
     * @param url      下载地址
     * @param savePath 保存的文件路径
     */
    public void downloadFile(String url, final String savePath) {
        // Called on the caller's thread, before the request starts.
        mListener.onStartDownload();
        mApi.downloadFile(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(responseBody -> FileUtils.saveFile(responseBody.byteStream(), savePath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseDownloadObserver<File>() {
                    @Override
                    protected void onDownloadSuccess(File file) {
                        mListener.onFinishDownload(file);
                    }

                    @Override
                    protected void onDownloadError(Throwable e) {
                        mListener.onFail(e);
                    }
                });
    }
}
