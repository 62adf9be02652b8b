/*
 * Holds the package name, version name, version code and channel in one instance that init creates
 * and getInstance returns. Only the first init call that succeeds takes effect, and getInstance
 * throws NullPointerException until then. Device IDs come from a random UUID kept in the default
 * shared preferences, not in the SPUtils file.
 */
package com.brivirel.sleep.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Objects;
import java.util.UUID;

/**
 * 项目包相关信息
 */

public class PackageUtil {
    /**
     * Set by the first init call that succeeds and never replaced after that.
     */
    private static PackageUtil instance;

    /**
     * 包名
     */
    private final String packageName;

    /**
     * 版本名
     */
    private final String versionName;

    /**
     * 版本号
     */
    private final int versionCode;

    /**
     * 应用渠道
     */
    private final String channel;

    public static PackageUtil getInstance() {
        if (instance == null) {
            throw new NullPointerException("请先初始化！");
        }
        return instance;
    }

    public static void init(String packageName, String versionName, int versionCode, String channel) {
        if (instance == null) {
            instance = new PackageUtil(packageName, versionName, versionCode, channel);
        }
    }

    private PackageUtil(String packageName, String versionName, int versionCode, String channel) {
        // A null string throws NullPointerException here, before instance is assigned, so instance
        // stays null and a later init call can try again.
        Objects.requireNonNull(packageName, "请指定包名！");
        Objects.requireNonNull(versionName, "请指定版本名！");
        Objects.requireNonNull(channel, "请指定应用渠道!");
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.channel = channel;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 设备ID
     */
    public String getDeviceId(Context context) {
        return getCustomDeviceID(context);
    }

    /**
     * @param context 上下文对象
     * @return App 安装时生成的 UUID
     */
    public String getCustomDeviceID(Context context) {
        // An ID is generated on the first call and stored under "my_device_id", and later calls
        // return the same value. The write uses apply, which saves asynchronously.
        String uniqueID = PreferenceManager.getDefaultSharedPreferences(context).getString("my_device_id", null);
        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("my_device_id", uniqueID).apply();
        }
        return uniqueID;
    }
}
