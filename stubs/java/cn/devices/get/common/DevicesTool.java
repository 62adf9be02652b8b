/*
 * Stand-in for the outside device-info SDK cn.devices.get.common: gathers nothing.
 */
package cn.devices.get.common;

import android.content.Context;

public class DevicesTool {

    private static DevicesTool instance;

    public static DevicesTool getInstance(Context context) {
        if (instance == null) {
            instance = new DevicesTool();
        }
        return instance;
    }

    /**
     * 采集设备信息；替身不采集
     */
    public void gather(String appId) {
    }
}
