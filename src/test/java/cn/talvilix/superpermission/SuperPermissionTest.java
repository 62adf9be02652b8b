/*
 * Robolectric tests for the permission library. They cover initialisation and top-activity
 * tracking, the transparent activity that runs a one-shot TransActivityDelegate, NotifyDialog
 * content and buttons, permission checks with the persisted denial record, and the input-method
 * leak fix. setUp initialises SuperPermission with the test application before each test. mCalls
 * records callback order so a test can assert the exact sequence.
 */
package cn.talvilix.superpermission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brivirel.sleep.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.talvilix.superpermission.ui.NotifyDialog;
import cn.talvilix.superpermission.ui.TransActivity4MainProcess;
import cn.talvilix.superpermission.ui.TransActivityDelegate;
import cn.talvilix.superpermission.util.ActivityUtil;
import cn.talvilix.superpermission.util.CheckPermissionUtil;
import cn.talvilix.superpermission.util.InputMehodUtil;
import cn.talvilix.superpermission.util.SharePerfenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SuperPermissionTest {

    /**
     * JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> mCalls = new ArrayList<>();
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        SuperPermission.init(mApp, mApp.getPackageName());
    }

    @Test
    public void transActivityRunsDelegateAndTracksTop() {
        assertSame(mApp, SuperPermission.getApp());
        // A second init with a null application must not replace the one stored by setUp.
        SuperPermission.init(null, "");
        assertSame(mApp, SuperPermission.getApp());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // A set-up activity becomes the top one, showing that init registered lifecycle tracking.
        assertSame(first.get(), ActivityUtil.getTopActivity());

        // A null delegate launches nothing; the check after the next start finds exactly one
        // queued Intent.
        TransActivity4MainProcess.start(null);
        TransActivityDelegate delegate = new TransActivityDelegate() {
            @Override
            public void onCreated(Activity activity, Bundle savedInstanceState) {
                mCalls.add("created " + activity.getIntent().getStringExtra("ask"));
            }

            @Override
            public void onDestroy(Activity activity) {
                mCalls.add("destroy");
            }
        };
        // The lambda customises the Intent before launch. With an activity on top, the launch
        // comes from that activity.
        TransActivity4MainProcess.start(intent -> intent.putExtra("ask", "camera"), delegate);
        Intent intent = shadowOf(first.get()).getNextStartedActivity();
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        ActivityController<TransActivity4MainProcess> trans = Robolectric.buildActivity(TransActivity4MainProcess.class, intent).setup();
        assertSame(trans.get(), ActivityUtil.getTopActivity());
        // Delivering a permission result finishes the transparent activity.
        trans.get().onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(trans.get().isFinishing());
        trans.pause().stop().destroy();
        // The delegate first saw the extra the lambda put in, then was told of the destroy, in
        // that order.
        assertEquals(Arrays.asList("created camera", "destroy"), mCalls);
        // Destroying the top activity hands the top position back to the earlier one.
        assertSame(first.get(), ActivityUtil.getTopActivity());

        // the delegate is released: the same Intent again finds nothing to run
        assertTrue(Robolectric.buildActivity(TransActivity4MainProcess.class, intent).create().get().isFinishing());
        first.pause().stop().destroy();
        TransActivity4MainProcess.start(delegate);
        // With no activity left, start launches from the application, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shadowOf(mApp).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void notifyDialogShowsContentAndCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotifyDialog.NotifyCallback callback = new NotifyDialog.NotifyCallback() {
            @Override
            public void onGranted() {
                mCalls.add("granted");
            }

            @Override
            public void onDenied() {
                mCalls.add("denied");
            }
        };
        // The <br> in the content is expected to appear as a line break in the text view.
        NotifyDialog dialog = new NotifyDialog.Builder().setContext(activity).setContent("需要相机<br>用于拍照")
                .setCallback(callback).builder();
        dialog.show();
        assertEquals("需要相机\n用于拍照", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // The dialog cannot be cancelled by back or an outside touch, so only its buttons close
        // it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The left button both dismisses the dialog and reports onDenied.
        dialog.findViewById(R.id.btn_left).performClick();
        assertFalse(dialog.isShowing());

        NotifyDialog single = new NotifyDialog.Builder().setContext(activity).setContent("已开启").setSingle(true)
                .setCallback(callback).builder();
        single.show();
        assertSame(single, ShadowDialog.getLatestDialog());
        // Single mode hides it_double and uses btn_single, which reports onGranted.
        assertEquals(View.GONE, single.findViewById(R.id.it_double).getVisibility());
        single.findViewById(R.id.btn_single).performClick();
        assertEquals(Arrays.asList("denied", "granted"), mCalls);
    }

    @Test
    public void permissionChecksAndDeniedRecord() {
        // Only CAMERA is granted, so checks that also include RECORD_AUDIO see a missing
        // permission.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(CheckPermissionUtil.hasPermissions(Manifest.permission.CAMERA));
        // hasPermissions needs all of them, while lackPermission is true if any one is missing.
        assertFalse(CheckPermissionUtil.hasPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
        assertTrue(CheckPermissionUtil.lackPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));
        assertFalse(CheckPermissionUtil.lackPermission(new String[]{Manifest.permission.CAMERA}));

        assertTrue(SharePerfenceUtil.getPermissionDeniedRecord().isEmpty());
        // A null list must be ignored without throwing.
        SharePerfenceUtil.addermissionDeniedRecord(null);
        SharePerfenceUtil.addermissionDeniedRecord(Arrays.asList(Manifest.permission.CAMERA));
        long first = SharePerfenceUtil.getPermissionDeniedRecord().get(Manifest.permission.CAMERA);
        SharePerfenceUtil.addermissionDeniedRecord(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
        Map<String, Long> record = SharePerfenceUtil.getPermissionDeniedRecord();
        assertEquals(2, record.size());
        // Adding CAMERA again keeps its first stored value while RECORD_AUDIO is added, giving two
        // entries.
        assertEquals(first, (long) record.get(Manifest.permission.CAMERA));
    }

    @Test
    public void inputMethodLeakFixClearsOnlyThisWindowsViews() throws Exception {
        Activity own = Robolectric.buildActivity(Activity.class).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        InputMethodManager imm = (InputMethodManager) mApp.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The served-view fields are private, so the test plants views through reflection.
        Field served = InputMethodManager.class.getDeclaredField("mServedView");
        Field next = InputMethodManager.class.getDeclaredField("mNextServedView");
        served.setAccessible(true);
        next.setAccessible(true);
        served.set(imm, own.getWindow().getDecorView());
        // One field points at this activity's window and the other at a different window's.
        next.set(imm, other.getWindow().getDecorView());
        InputMehodUtil.fixSoftInputLeaks(own);
        assertNull(served.get(imm));
        // Only the reference into own's window is cleared.
        assertSame(other.getWindow().getDecorView(), next.get(imm));
        // Clears the planted reference to the other activity's view after the check.
        next.set(imm, null);
    }
}
