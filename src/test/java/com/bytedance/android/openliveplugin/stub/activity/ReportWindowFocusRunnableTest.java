/*
 * Checks that StubActivity.SuperActivity reports each window focus change to the live room service
 * set on LivePluginHelper. The report carries the event name, the token and the target activity's
 * class name. With no service set, or with no target activity, nothing is reported. The service is
 * static and is cleared after the test.
 */
package com.bytedance.android.openliveplugin.stub.activity;

import android.app.Activity;

import com.brivirel.sleep.testing.AppTestRunner;
import com.bytedance.android.openliveplugin.LivePluginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ReportWindowFocusRunnableTest {

    @After
    public void tearDown() {
        LivePluginHelper.setLiveRoomService(null);
    }

    @Test
    public void focusChangeReportsTokenAndTargetToSetServiceOnly() {
        StubActivity.SuperActivity activity = Robolectric.buildActivity(StubActivity.SuperActivity.class).setup().get();
        activity.mToken = "token-1";
        activity.mTargetActivity = new Activity();
        List<Object> calls = new ArrayList<>();

        activity.onWindowFocusChanged(true);
        // Runs the report posted by the focus change. With no service set yet, nobody records it.
        ShadowLooper.idleMainLooper();
        LivePluginHelper.setLiveRoomService((name, args) -> {
            calls.add(name);
            calls.addAll(Arrays.asList(args));
            return null;
        });
        activity.onWindowFocusChanged(false);
        ShadowLooper.idleMainLooper();
        // Only the change made after the service was set is recorded, with the token and the
        // target's class name as arguments.
        assertEquals(Arrays.asList("report_window_focus_change", "token-1", "android.app.Activity"), calls);

        calls.clear();
        activity.mTargetActivity = null;
        activity.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        // With the target removed, the service is still set but receives no call.
        assertTrue(calls.isEmpty());
    }
}
