/*
 * Application entry point. At launch it sets up the utility library, crash handling, the LitePal
 * database, file config and package info, then restores the logged-in user from preferences. The
 * current user lives in the public mUserModel field: isLogin reads it, and saveLogin writes both
 * the field and the stored JSON, then posts an RxBus update. getContext returns the static
 * instance set in onCreate, and other code, such as the token interceptor, reads the user through
 * it.
 */
package com.brivirel.sleep.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.blankj.rxbus.RxBus;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.config.RxBusTag;
import com.brivirel.sleep.util.AppFileConfig;
import com.brivirel.sleep.util.CrashHandler;
import com.brivirel.sleep.util.PackageUtil;
import com.brivirel.sleep.util.SPUtils;
import com.google.gson.Gson;

import org.litepal.LitePal;

/**
 * 应用入口：启动时初始化各工具，并持有当前登录用户。
 */
public class MyApplication extends Application {

    /**
     * 应用渠道
     */
    private static final String CHANNEL = "yingyongbao";

    private static MyApplication sInstance;

    /**
     * 当前登录用户，未登录时为 null
     */
    public UserModel mUserModel;

    public static MyApplication getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything started below that calls getContext sees the instance.
        sInstance = this;
        com.blankj.utilcode.util.Utils.init(this);
        CrashHandler.getInstance().init(this);
        LitePal.initialize(this);
        AppFileConfig.init(this);
        initPackageInfo();
        // 恢复上次保存的用户
        String userJson = (String) SPUtils.get(this, SPUtils.USER_INFO, "");
        if (!TextUtils.isEmpty(userJson)) {
            // The JSON here is written by saveLogin; the empty-string default means no user was
            // saved.
            mUserModel = new Gson().fromJson(userJson, UserModel.class);
        }
    }

    private void initPackageInfo() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the lookup fails, PackageUtil.init is skipped and the error is only printed.
            PackageUtil.init(getPackageName(), info.versionName, info.versionCode, CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isLogin() {
        return mUserModel != null;
    }

    /**
     * 保存登录用户（重启后仍在），并通知个人信息页刷新
     */
    public void saveLogin(UserModel userModel) {
        mUserModel = userModel;
        // Passing null logs out: the field is cleared and null is handed to SPUtils for the stored
        // value.
        SPUtils.put(this, SPUtils.USER_INFO, userModel == null ? null : new Gson().toJson(userModel));
        // The payload is an empty string; listeners on this tag only need the signal.
        RxBus.getDefault().post("", RxBusTag.UPDATE_USER_INFO);
    }
}
