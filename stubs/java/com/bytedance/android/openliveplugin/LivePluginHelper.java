// Stands in for the live-streaming plugin's LivePluginHelper (outside plugin, not served by any registry).
package com.bytedance.android.openliveplugin;

import com.bytedance.android.live.base.api.IOuterLiveRoomService;

/**
 * Gives the live room service the plugin has set; none until one is set.
 */
public class LivePluginHelper {

    private static IOuterLiveRoomService sLiveRoomService;

    public static IOuterLiveRoomService getLiveRoomService() {
        return sLiveRoomService;
    }

    public static void setLiveRoomService(IOuterLiveRoomService service) {
        sLiveRoomService = service;
    }
}
