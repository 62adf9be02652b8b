/*
 * Stand-in for the network calls of the outside ad library com.thl.thl_advertlibrary.
 * Its settings service is not rebuilt here, so the settings are fixed in code.
 */
package com.thl.thl_advertlibrary.network;

import android.content.Context;

import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

public class Fhad_HttpMethodUtils {

    /**
     * 客服页面地址
     */
    private static final String CUSTOM_URL = "https://chat.vendor.example/chat/index.html";

    /**
     * 设置应用配置：不把任何用户当作会员，显示支付协议勾选框和两种支付方式，无备案信息
     */
    public static void setAdvertFreeTime(Context context) {
        AdvertConfig.freeTimeModel = new FreeTimeModel(0, "1", "0", "", "", CUSTOM_URL);
    }
}
