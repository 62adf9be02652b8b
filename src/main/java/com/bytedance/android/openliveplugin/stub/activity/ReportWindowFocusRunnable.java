/*
 * Tells the live room service that a window's focus changed, sending the wrapped activity's mToken
 * field, read by reflection, and its target activity's canonical class name; returns early when
 * either the service or the target is null.
 */
package com.bytedance.android.openliveplugin.stub.activity;

import com.byazt.yd.px;
import com.bytedance.android.live.base.api.IOuterLiveRoomService;
import com.bytedance.android.live.base.api.JavaCallsUtils;
import com.bytedance.android.openliveplugin.LivePluginHelper;

class ReportWindowFocusRunnable implements Runnable {
    final StubActivity.SuperActivity activity;

    ReportWindowFocusRunnable(StubActivity.SuperActivity stubActivity) {
        activity = stubActivity;
    }

    @Override
    public void run() {
        IOuterLiveRoomService service = LivePluginHelper.getLiveRoomService();
        if (service == null) {
            return;
        }
        if (activity.mTargetActivity == null) {
            return;
        }
        try {
            service.callExpandMethod("report_window_focus_change",
                    JavaCallsUtils.getField(activity, "mToken"),
                    activity.mTargetActivity.getClass().getCanonicalName());
        } catch (Throwable t) {
            // Any Throwable from the reflective read or the call goes to px.l, so run never
            // throws.
            px.l(t);
        }
    }
}
