/*
 * Stand-in for the configuration holder of the outside ad library com.thl.thl_advertlibrary.
 */
package com.thl.thl_advertlibrary.config;

import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

public class AdvertConfig {

    /**
     * 应用配置，由 Fhad_HttpMethodUtils.setAdvertFreeTime 设置，之前为 null
     */
    public static FreeTimeModel freeTimeModel;
}
