package com.brivirel.sleep;

import android.os.Looper;

import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.ui.SplashActivity;
import com.brivirel.sleep.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Logs in as the app does on launch, and waits for work that the app hands to other threads
 * (network, downloads) and posts back.
 */
public final class TestUtil {

    private TestUtil() {
    }

    /**
     * Runs the main looper until the condition holds, at most ten seconds of real time (counted in
     * sleeps, since a test may put the app's clock under Robolectric's).
     */
    public static void waitFor(Callable<Boolean> condition) {
        int rounds = 0;
        try {
            while (!condition.call()) {
                // 500 rounds of 20 ms sleeps give the ten seconds; the looper idling adds to that.
                if (++rounds > 500) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // The timeout is rethrown as is, so it is not wrapped again by the catch below.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One more pass runs whatever the step that met the condition posted after it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A returning user who agreed before: the splash logs in as a guest once (a first launch
     * starts two guest logins, which race).
     */
    public static void launchAsReturningGuest() {
        // The agreement is stored before the splash starts, so the splash shows no agreement
        // dialog.
        SPUtils.put(MyApplication.getContext(), SPUtils.USER_AGREEMENT, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> MyApplication.getContext().isLogin());
        // Clears what the splash started, so a test's later getNextStartedActivity sees only its
        // own starts.
        shadowOf(MyApplication.getContext()).clearNextStartedActivities();
    }
}
