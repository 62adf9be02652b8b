/*
 * Stand-in for the outside Umeng analytics SDK (com.umeng.commonsdk): records nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * 初始化统计；替身不统计
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
