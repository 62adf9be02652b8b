/*
 * Stand-in for the outside QQ helper library com.thl.tencentutils (QQ login and share).
 * QQ is not installed here, so every call reports failure through the listener.
 */
package com.thl.tencentutils;

import android.app.Activity;
import android.os.Bundle;

public class TencentHelper {

    /**
     * QQ 登录
     */
    public static void toTencentlogin(Activity activity, TencentListener listener) {
        listener.onFailed(new Exception("未安装QQ"));
    }

    /**
     * QQ 分享，params 为分享内容
     */
    public static void toTencentShare(Activity activity, Bundle params, TencentListener listener) {
        listener.onFailed(new Exception("未安装QQ"));
    }
}
