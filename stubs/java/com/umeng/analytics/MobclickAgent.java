/*
 * Stand-in for the outside Umeng analytics SDK (com.umeng.analytics): records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * 页面开始计时；替身不统计
     */
    public static void onResume(Context context) {
    }

    /**
     * 页面结束计时；替身不统计
     */
    public static void onPause(Context context) {
    }
}
