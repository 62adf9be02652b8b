// Stands in for the live-streaming plugin's IOuterLiveRoomService (outside plugin, not served by any registry).
package com.bytedance.android.live.base.api;

/**
 * The live room service as the host sees it: named extra calls with free arguments.
 */
public interface IOuterLiveRoomService {
    Object callExpandMethod(String methodName, Object... args);
}
