/*
 * Tests SplashActivity when it is started by the package's launch intent. A first launch shows the
 * agreement dialog. Agreeing stores user_agreement, logs in a guest through the stub server and
 * starts MainActivity; disagreeing finishes the screen and stores nothing. Within one test, a
 * second launch shows that the stored agreement skips the dialog.
 */
package com.brivirel.sleep.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;



import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    private SplashActivity launch() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // This is the intent a launcher would send, so the activity is started the way a real app
        // start would be.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstLaunchAgreesAndLogsInAsGuest() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String text = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(text.contains("用户协议") && text.contains("隐私政策"));

        dialog.findViewById(R.id.bt_agree).performClick();
        assertEquals(true, SPUtils.get(splash, "user_agreement", false));
        // The guest login finishes off the tap's call stack, so the test waits for it; a guest has
        // login type "skip".
        TestUtil.waitFor(() -> MyApplication.getContext().isLogin());
        assertEquals("skip", MyApplication.getContext().mUserModel.getLogin_type());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // a second launch asks nothing and goes on to the main screen
        SplashActivity again = launch();
        // assertSame shows that no new dialog was shown: the latest dialog is still the one from
        // the first launch.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingLeavesTheApp() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Disagreeing stores no agreement: reading with a default of false still gives false.
        assertEquals(false, SPUtils.get(splash, "user_agreement", false));
    }
}
