/*
 * Checks installed packages through the application context and opens other apps with view
 * Intents. When there is nothing to open, it shows a short toast instead.
 */
package com.brivirel.sleep.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.brivirel.sleep.app.MyApplication;

/**
 * 设备上其他应用相关的工具
 */
public class DeviceUtil {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * 本机是否装有 packageName 这个应用
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is how absence is detected.
            MyApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 在应用市场 marketPackage 中打开 appPackage 的详情页
     */
    public static void goToMarket(Activity activity, String appPackage, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        // Restricting the Intent to marketPackage makes startActivity throw
        // ActivityNotFoundException when that market is absent; the catch below handles it.
        intent.setPackage(marketPackage);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastShort("未找到应用市场");
        }
    }

    /**
     * 打开与客服 QQ（启动时存下的 qq_serve）的会话
     */
    public static void goToQQ() {
        Context context = MyApplication.getContext();
        // The number is read from SPUtils under qq_serve and defaults to empty when it was never
        // saved.
        String qq = (String) SPUtils.get(context, "qq_serve", "");
        if (TextUtils.isEmpty(qq)) {
            ToastUtil.showToastShort("暂无客服QQ");
            return;
        }
        if (!isAppInstalled(QQ_PACKAGE)) {
            ToastUtil.showToastShort("请先安装QQ");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        // Required because the Intent is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastShort("请先安装QQ");
        }
    }
}
