/*
 * Static entry points for the app's server calls. Most methods build an API_Sleep proxy from the
 * shared RetrofitFactory, run the request on the io scheduler and deliver the result to the
 * caller's BaseObserver on the Android main thread. The caller owns the observer and handles
 * success and errors there. suggestion goes through RetrofitFactory_img instead, so the upload
 * passes its token interceptor. downloadSource first asks for storage permission and makes sure
 * the music service is running. It then uses a cached local copy or downloads the file, and
 * announces the playable path over EventBus.
 */
package com.brivirel.sleep.retrofit.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.feichongtech.permissions.manager.PermissionsManager;

import com.brivirel.sleep.app.Constant;
import com.brivirel.sleep.bean.ContactModel;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.bean.Res_vipConfigBean;
import com.brivirel.sleep.bean.ShareModel;
import com.brivirel.sleep.bean.SleepSourceBean;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.custom.CustomDialogHelper;
import com.brivirel.sleep.retrofit.base.BaseDownloadObserver;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.retrofit.http.download.DownloadInterceptor;
import com.brivirel.sleep.retrofit.http.download.DownloadListener;

import com.brivirel.sleep.service.MusicPlayService;
import com.brivirel.sleep.util.FileUtils;
import com.brivirel.sleep.util.MyUtils;
import com.thl.thl_advertlibrary.config.AppBuildConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 接口类
 */
public class RetrofitMethod {

    /**
     * 登录->跳过
     */
    public static void loginSkip(BaseObserver<BaseEntity<UserModel>> baseObserver, Context act) {
        // Sends the fixed value "1" together with the device id that AppBuildConfig reports for
        // act.
        RetrofitFactory.getInstence().create(API_Sleep.class).loginSkip("1", AppBuildConfig.getInstance().getDeviceId(act))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 退出登录
     */
    public static void loginOut(BaseObserver<BaseEntity<Object>> baseObserver) {
        // Same pattern as the other wrappers: the network call runs on io, and the observer runs
        // on the main thread.
        RetrofitFactory.getInstence().create(API_Sleep.class).loginOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 注销账户
     */
public static void cancle(BaseObserver<BaseEntity<Object>> baseObserver) {
    // The Java method is named cancle, but it forwards to the API's cancel call.
    RetrofitFactory.getInstence().create(API_Sleep.class).cancel()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(baseObserver);
}

    /**
     * 获取基本信息
     */
    public static void baseInfo(BaseObserver<BaseEntity<UserModel>> baseObserver) {
        RetrofitFactory.getInstence().create(API_Sleep.class).baseInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }


    /**
     * 手机号码绑定
     * @param mobile 手机号码
     * @param nickName 昵称
     * @param sex 性别
     * @param headImage 头像
     * @param code  验证码
     */
    public static void bindUser(String mobile, String nickName, String sex, String headImage, String code,
                                BaseObserver<BaseEntity<UserModel>> baseObserver) {
        // The five strings are passed positionally, so their order must match bindUser's parameter
        // order in API_Sleep.
        RetrofitFactory.getInstence().create(API_Sleep.class).bindUser(mobile, nickName, sex, headImage, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 反馈建议
     */
    public static void suggestion(String text, String mobile, List<MultipartBody.Part> multipartBody, BaseObserver<BaseEntity<Object>> baseObserver) {
        // Uses the image factory rather than RetrofitFactory, so this request goes through the
        // token interceptor, and the multipart parts are forwarded as given.
        RetrofitFactory_img.getInstence().create(API_Sleep.class).suggestion(text, mobile, multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 分享配置信息
     */
    public static void shareConfig(BaseObserver<BaseEntity<ShareModel>> baseObserver) {
        RetrofitFactory.getInstence().create(API_Sleep.class).shareConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 客服信息
     */
    public static void contact(BaseObserver<BaseEntity<ContactModel>> baseObserver) {
        RetrofitFactory.getInstence().create(API_Sleep.class).contact()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * vip配置信息
     */
    public static void getVipConfig(BaseObserver<BaseEntity<List<Res_vipConfigBean>>> baseObserver) {
        // The observer receives the whole list of VIP configurations in one BaseEntity.
        RetrofitFactory.getInstence().create(API_Sleep.class).getConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 开通VIP
     */
    public static void vipOrder(int configId, String payCompany, BaseObserver<BaseEntity<Object>> baseObserver) {
        // configId and payCompany are forwarded unchanged.
        RetrofitFactory.getInstence().create(API_Sleep.class).order(configId, payCompany)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 获取素材列表
     */
    public static void sleepSource(int sourceType, BaseObserver<BaseEntity<List<SleepSourceBean>>> baseObserver) {
        // sourceType is forwarded unchanged to pick which material list the server returns.
        RetrofitFactory.getInstence().create(API_Sleep.class).sleepSource(sourceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 下载素材，已存在本地文件时直接使用
     */
    public static void downloadSource(Activity activity, boolean isNature, SleepSourceBean sleepSourceBean, final DownloadListener mDownloadListener) {
        // 申请存储权限
        PermissionsManager.INSTANCE.init()
                .setPermissionsData("存储权限：用于访问本机存储的照片、视频和文件。\n", new ArrayList<String>())
                .setPermissionsSdList(true)
                .request(activity.getApplicationContext(), new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean grant) {
                        // If permission is denied, nothing else happens: no service start, no
                        // dialog, and the listener is never called.
                        if (grant) {
                            // The service is started before the cache check, so it is running
                            // whether the file is found locally or downloaded.
                            if (!MyUtils.isServiceRunning(activity, MusicPlayService.class.getName())) {
                                Intent playIntent = new Intent(activity, MusicPlayService.class);
                                activity.startService(playIntent);
                            }

                            String file_url = sleepSourceBean.getFile_path();
                            String file_name = file_url.substring(file_url.lastIndexOf("/") + 1);
                            String file_path = FileUtils.getDirPath() + "/" + file_name;
                            File file = new File(file_path);
                            // A cached file skips the dialog and the network entirely, and is
                            // reported at once.
                            if (file.exists()) {
                                // isNature selects both the message id and the boolean in
                                // MediaSourceBean, giving either MUSIC_NATURE with true or
                                // MUSIC_UNNATURE with false.
                                if (isNature) {
                                    EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_NATURE, new MediaSourceBean(true, sleepSourceBean.getName(), file_path)));
                                } else {
                                    EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_UNNATURE, new MediaSourceBean(false, sleepSourceBean.getName(), file_path)));
                                }
                                if (mDownloadListener != null) {
                                    mDownloadListener.onFinishDownload(file);
                                }
                            } else {
                                // The dialog is hidden in both the success and error callbacks
                                // below, so each download ends by closing it.
                                CustomDialogHelper.showDialog(activity, "正在下载资源", false);
                                // A separate client is built for each download so the
                                // DownloadInterceptor can be tied to this listener, with 15 second
                                // timeouts and retries on connection failure.
                                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                        .addInterceptor(new DownloadInterceptor(mDownloadListener))
                                        .addInterceptor(InterceptorUtil.LogInterceptor())
                                        .connectTimeout(15, TimeUnit.SECONDS)
                                        .readTimeout(15, TimeUnit.SECONDS)//读超时
                                        .retryOnConnectionFailure(true)
                                        .build();

                                // No converter factory is added because the call returns the raw
                                // ResponseBody, which is streamed to disk rather than parsed.
                                Retrofit.Builder builder = new Retrofit.Builder()
                                        .client(okHttpClient)
                                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                        .baseUrl(Constant.GENERALHOST);
                                Retrofit retrofit = builder.build();
                                API_Sleep apiInterface = retrofit.create(API_Sleep.class);
                                Observable<ResponseBody> observable = apiInterface.downloadSource(sleepSourceBean.getFile_path());
                                // Subscription and disposal both run on io, and so does the map
                                // step, so the file write stays off the main thread until results
                                // move to it.
                                observable.subscribeOn(Schedulers.io())
                                        .unsubscribeOn(Schedulers.io())
                                        .map(new Function<ResponseBody, File>() {
                                            @Override
                                            public File apply(ResponseBody responseBody) throws Exception {
                                                // Streams the body into file_path, and the File that
                                                // saveFile returns becomes the success value.
                                                InputStream inputStream = responseBody.byteStream();
                                                return FileUtils.saveFile(inputStream, file_path);
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseDownloadObserver<File>() {
                                            @Override
                                            protected void onDownloadSuccess(File file) {
                                                // Here the listener is called before the EventBus
                                                // post, which is the reverse of the order in the
                                                // cached branch.
                                                CustomDialogHelper.hideDialog();
                                                if (mDownloadListener != null) {
                                                    mDownloadListener.onFinishDownload(file);
                                                }
                                                if (isNature) {
                                                    EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_NATURE, new MediaSourceBean(true, sleepSourceBean.getName(), file_path)));
                                                } else {
                                                    EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_UNNATURE, new MediaSourceBean(false, sleepSourceBean.getName(), file_path)));
                                                }
                                            }

                                            @Override
                                            protected void onDownloadError(Throwable e) {
                                                // The error path hides the dialog, reports the
                                                // throwable to the listener if there is one, and
                                                // posts no EventBus message.
                                                CustomDialogHelper.hideDialog();
                                                if (mDownloadListener != null) {
                                                    mDownloadListener.onFail(e);
                                                }
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }
                                        });
                            }
                        }
                        // The callback has to return a Unit value to satisfy Function1, and null
                        // is returned on both the granted and denied paths.
                        return null;
                    }
                });

    }


}
