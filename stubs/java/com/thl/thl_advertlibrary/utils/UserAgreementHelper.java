/*
 * Stand-in for the consent helper of the outside ad library com.thl.thl_advertlibrary:
 * withdrawing consent clears the app's stored consent (so the next launch asks again) and closes the app.
 */
package com.thl.thl_advertlibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserAgreementHelper {

    /**
     * 询问后撤回用户协议授权：清除应用保存的同意记录并退出
     */
    public static void revokeUserAgreementAuthorize(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("撤回同意")
                .setMessage("撤回同意后将退出应用，下次打开时需要重新同意《用户协议》和《隐私政策》。")
                .setPositiveButton("确定", (dialog, which) -> {
                    clearConsent(activity);
                    activity.finishAffinity();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 清除应用保存的同意记录（brivirel_data 中的 user_agreement）
     */
    private static void clearConsent(Context context) {
        context.getSharedPreferences("brivirel_data", Context.MODE_PRIVATE).edit().remove("user_agreement").commit();
    }
}
