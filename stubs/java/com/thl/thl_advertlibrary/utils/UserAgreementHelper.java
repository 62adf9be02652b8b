/*
 * Stand-in for the consent helper of the outside ad library com.thl.thl_advertlibrary:
 * withdrawing consent clears the app's stored data (so the next launch asks again) and closes the app.
 */
package com.thl.thl_advertlibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.File;

public class UserAgreementHelper {

    /**
     * 询问后撤回用户协议授权：清除应用保存的数据并退出
     */
    public static void revokeUserAgreementAuthorize(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("撤回同意")
                .setMessage("撤回同意后将清除本应用保存的数据并退出应用，下次打开时需要重新同意《用户协议》和《隐私政策》。")
                .setPositiveButton("确定", (dialog, which) -> {
                    clearSharedPreferences(activity);
                    activity.finishAffinity();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 清空应用的所有 SharedPreferences 文件（其中有是否同意协议的记录）
     */
    private static void clearSharedPreferences(Context context) {
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (files == null) {
            return;
        }
        for (String file : files) {
            if (file.endsWith(".xml")) {
                String name = file.substring(0, file.length() - ".xml".length());
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }
}
