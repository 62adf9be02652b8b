/*
 * Asks the server whether a newer build of this app exists and, if the server reports a higher
 * version code than the installed one, passes the returned VersionInfo to DownloadManager, which
 * shows the upgrade dialog. The request runs on an IO thread and its result is handled on the main
 * thread. The Disposable captured in onSubscribe is shared with a lifecycle observer registered in
 * the constructor, which cancels a pending check when the activity is destroyed, so no toast or
 * dialog is raised on a closed page.
 */
package com.brivirel.sleep.update;

import android.app.Activity;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitFactory_Buss;
import com.brivirel.sleep.retrofit.http.bean.BaseModel;
import com.brivirel.sleep.util.PackageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CheckServiceHelper {

    /**
     * Used both as the toast context and as the activity the update dialog is built on.
     */
    private Activity context;
    /**
     * Holds the subscription of the latest check; a second checkVersion call overwrites it, so
     * only the newest check is cancelled on destroy.
     */
    private Disposable mDisposable;

    public CheckServiceHelper(Activity context) {
        this.context = context;
        // 页面销毁时取消尚未返回的检查，不在已关闭的页面上弹窗
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY && mDisposable != null) {
                    mDisposable.dispose();
                }
            });
        }
    }

    public void start(boolean isShowToast) {
        checkVersion(isShowToast);
    }

    public void checkVersion(boolean isShowToast) {
        // The query carries the installed package name and channel, so the server answers for this
        // app and channel.
        RetrofitFactory_Buss.getInstance().create(Yin_networkAPI.class)
                .GetAppUpdate(PackageUtil.getInstance().getPackageName(), PackageUtil.getInstance().getChannel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseModel<VersionInfo>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so the destroy observer above can dispose the request while it is
                        // still pending.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(BaseModel<VersionInfo> details) {
                        // A response that is not successful shows nothing at all, not even the
                        // failure toast.
                        if (details.isSuccess()) {
                            VersionInfo mVersionInfo = details.getData();
                            int versionCode = mVersionInfo.getVersionCode();
                            // E.g. server code 12 against installed 11 opens the dialog; 11
                            // against 11 falls to the up-to-date branch.
                            if (versionCode > PackageUtil.getInstance().getVersionCode()) {
                                // isNeedShowView is true, so the user sees the dialog first and
                                // the download waits for the start button.
                                new DownloadManager()
                                        .setActivity(context)
                                        .setIsUpdate(mVersionInfo.getIsUpdate())
                                        .setIsNeedShowView(true)
                                        .setMarketPackages(mVersionInfo.getMarketPackages())
                                        .setTitleStr("版本升级")
                                        .setLabel(mVersionInfo.getDescription())
                                        .setUrl(mVersionInfo.getAppUrl())
                                        .setFileMd5(mVersionInfo.getMd5())
                                        .start();
                            } else {
                                if (isShowToast) {
                                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that reach onError only show a toast when isShowToast is true;
                        // otherwise the check fails silently.
                        if (isShowToast) {
                            Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
