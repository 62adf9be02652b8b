/*
 * Stand-in for the build/device settings of the outside ad library com.thl.thl_advertlibrary.
 */
package com.thl.thl_advertlibrary.config;

import android.content.Context;

import com.brivirel.sleep.util.PackageUtil;

public class AppBuildConfig {

    private static AppBuildConfig instance;

    public static AppBuildConfig getInstance() {
        if (instance == null) {
            instance = new AppBuildConfig();
        }
        return instance;
    }

    /**
     * 设备ID：即 App 自己的 PackageUtil 在本次安装时生成并保存的那个
     */
    public String getDeviceId(Context context) {
        return PackageUtil.getInstance().getDeviceId(context);
    }
}
