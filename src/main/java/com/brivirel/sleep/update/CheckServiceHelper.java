package com.brivirel.sleep.update;

import android.app.Activity;
import android.widget.Toast;

import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitFactory_Buss;
import com.brivirel.sleep.retrofit.http.bean.BaseModel;
import com.brivirel.sleep.util.PackageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CheckServiceHelper {

    private Activity context;

    public CheckServiceHelper(Activity context) {
        this.context = context;
    }

    public void start(boolean isShowToast) {
        checkVersion(isShowToast);
    }

    public void checkVersion(boolean isShowToast) {
        RetrofitFactory_Buss.getInstance().create(Yin_networkAPI.class)
                .GetAppUpdate(PackageUtil.getInstance().getPackageName(), PackageUtil.getInstance().getChannel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseModel<VersionInfo>>() {

                    @Override
                    public void onNext(BaseModel<VersionInfo> details) {
                        if (details.isSuccess()) {
                            VersionInfo mVersionInfo = details.getData();
                            int versionCode = mVersionInfo.getVersionCode();
                            if (versionCode > PackageUtil.getInstance().getVersionCode()) {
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

                    }
                });
    }
}
