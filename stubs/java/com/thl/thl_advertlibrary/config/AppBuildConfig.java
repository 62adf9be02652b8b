/*
 * Stand-in for the build/device settings of the outside ad library com.thl.thl_advertlibrary.
 */
package com.thl.thl_advertlibrary.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

public class AppBuildConfig {

    /**
     * 与 com.brivirel.sleep.util.PackageUtil 共用同一个键，两处得到同一个设备ID
     */
    private static final String KEY_DEVICE_ID = "my_device_id";

    private static AppBuildConfig instance;

    public static AppBuildConfig getInstance() {
        if (instance == null) {
            instance = new AppBuildConfig();
        }
        return instance;
    }

    /**
     * 设备ID：本次安装首次取用时生成并保存，清除应用数据后重新生成
     */
    public String getDeviceId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
