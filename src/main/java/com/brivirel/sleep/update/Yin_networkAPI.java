/*
 * Retrofit interface for the update check and the file download, each returning an RxJava
 * Observable.
 */
package com.brivirel.sleep.update;

import com.brivirel.sleep.retrofit.http.bean.BaseModel;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Yin_networkAPI {

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * The appname and channel query keys carry package name and channel.
     */
    @GET("/Browser/AppData/GetAppUpdate")
    Observable<BaseModel<VersionInfo>> GetAppUpdate(@Query("appname") String AppName,
                                                    @Query("channel") String channel);
}
