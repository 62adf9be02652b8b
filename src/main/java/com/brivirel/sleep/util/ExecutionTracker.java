/*
 * Keeps a counter in SPUtils under executed_count. Executed reads the counter and stores one more,
 * and isExecutedTwice becomes true once two calls have been recorded.
 */
package com.brivirel.sleep.util;

import android.content.Context;

/**
 * 激励视频试用次数：每看完一次记一次，保存在本地，重启后仍在。
 */
public class ExecutionTracker {

    private static final String KEY_EXECUTED_COUNT = "executed_count";

    /**
     * 记一次看完的激励视频
     */
    public static void Executed(Context context) {
        SPUtils.put(context, KEY_EXECUTED_COUNT, getCount(context) + 1);
    }

    /**
     * 已看完两次及以上时为 true
     */
    public static boolean isExecutedTwice(Context context) {
        return getCount(context) >= 2;
    }

    private static int getCount(Context context) {
        return (int) SPUtils.get(context, KEY_EXECUTED_COUNT, 0);
    }
}
