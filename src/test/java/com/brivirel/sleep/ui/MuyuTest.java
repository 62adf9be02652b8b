/*
 * Checks the wooden-fish screen, MuyuActivity. A tap animates, adds a floating text, plays a
 * sound, vibrates and counts; the tests also cover the sound and vibration switches, the delete
 * dialog and the trial-gated automatic tapping. setUp installs a MediaPlayer info provider that
 * records every source, plus a shadow of the system vibrator, so tests count sounds and read
 * vibration without hardware. Time moves only through advance(), which pauses the choreographer
 * and steps the main looper, so animations, count refreshes and automatic taps happen only when a
 * test moves the clock.
 */
package com.brivirel.sleep.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.dialog.DeleteDialog;
import com.brivirel.sleep.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MuyuTest {

    /** Sounds handed to a MediaPlayer, as a device's decoder would accept them. */
    private final List<Object> mSounds = new ArrayList<>();
    /**
     * Shadow of the application's vibrator; it reports whether vibration is on and the last
     * requested duration.
     */
    private ShadowVibrator mVibrator;

    @Before
    public void setUp() {
        // Each prepared source is logged and reported as 300 ms long with no preparation delay, so
        // playback is accepted at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mSounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        mVibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * Frames wait for the clock instead of moving it, so time passes only where a test says; the
     * clock then moves in frame-sized steps.
     */
    private static void advance(long ms) {
        ShadowChoreographer.setPaused(true);
        // Example: advance(500) runs 31 steps of 16 ms (496 ms) and then one of 4 ms, ending
        // exactly 500 ms later.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    private static String count(MuyuActivity muyu) {
        return ((TextView) muyu.findViewById(R.id.tc_time)).getText().toString();
    }

    @Test
    public void homeOpensWoodenFishWhoseTapsCountSoundAndVibrate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fh_iv_muyu).performClick();
        // The intent started by the home icon is reused to build MuyuActivity, as the system would
        // launch it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MuyuActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MuyuActivity> controller = Robolectric.buildActivity(MuyuActivity.class, intent).setup();
        MuyuActivity muyu = controller.get();
        ViewGroup layout = muyu.findViewById(R.id.muyu_layout);
        // Baseline child count: each tap adds one floating text, which later removes itself.
        int children = layout.getChildCount();

        muyu.findViewById(R.id.img_show).performClick();
        assertNotNull(muyu.findViewById(R.id.img_show).getAnimation());
        assertEquals(children + 1, layout.getChildCount());
        assertEquals(1, mSounds.size());
        assertTrue(mVibrator.isVibrating());
        // The tap asks for 90 ms of vibration. After 500 ms the vibration has ended and the
        // displayed count has caught up with the tap.
        assertEquals(90, mVibrator.getMilliseconds());
        advance(500);
        assertEquals("1 次", count(muyu));
        assertFalse(mVibrator.isVibrating());

        // Sound and vibration switched off: the tap still counts, silently and still.
        muyu.findViewById(R.id.is_sound).performClick();
        // Both switches are now off, so this second tap must add no sound and no vibration. Sound
        // is then switched back on, and the third tap plays the second recorded sound.
        muyu.findViewById(R.id.vibrator).performClick();
        muyu.findViewById(R.id.img_show).performClick();
        assertEquals(1, mSounds.size());
        assertFalse(mVibrator.isVibrating());
        muyu.findViewById(R.id.is_sound).performClick();
        muyu.findViewById(R.id.img_show).performClick();
        advance(500);
        assertEquals(2, mSounds.size());
        assertEquals("3 次", count(muyu));

        // Each floating text leaves the layout when its fade ends; closing stops the count refresh.
        advance(3500);
        // The 3.5 s wait comes on top of the earlier 1 s, long enough for the texts from all three
        // taps to finish fading and be removed.
        assertEquals(children, layout.getChildCount());
        controller.pause().stop().destroy();
        // After destroy the handler holds no pending what=0 messages, so the count refresh does
        // not outlive the screen.
        assertFalse(muyu.handler.hasMessages(0));
    }

    @Test
    public void confirmedDeleteDialogDeletesItsFileBeforeReportingSuccess() throws Exception {
        MuyuActivity muyu = Robolectric.buildActivity(MuyuActivity.class).setup().get();
        // A real file in the cache directory, so its deletion can be checked on disk.
        File file = File.createTempFile("record", ".mp3", muyu.getCacheDir());
        List<Boolean> done = new ArrayList<>();
        DeleteDialog dialog = new DeleteDialog(muyu).setFilePath(file.getPath()).setListener(() -> done.add(true));
        dialog.show();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The confirm click deletes the file synchronously and hands its path to the media
        // scanner.
        assertFalse(file.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        // Success follows the media scan, which the host never completes.
        assertTrue(done.isEmpty());
    }

    @Test
    public void automaticTappingIsBehindTheTrialGateAndStopsWhenSwitchedOff() {
        MuyuActivity muyu = Robolectric.buildActivity(MuyuActivity.class).setup().get();
        TextView automatic = muyu.findViewById(R.id.tvAutomaticFish);
        // With no trial runs used, the first click shows a DeleteDialog as the prompt. Confirming
        // it starts automatic tapping, which within 3.6 s gives three counted taps and three
        // sounds.
        automatic.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteDialog);
        dialog.findViewById(R.id.tv_confirm).performClick();
        advance(3600);
        assertEquals("3 次", count(muyu));
        assertEquals(3, mSounds.size());

        // reset clears the recorded dialogs, so getLatestDialog sees only dialogs opened after
        // this point.
        ShadowDialog.reset();
        automatic.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        advance(3600);
        // After the second confirmed click, another 3.6 s adds no taps, so automatic tapping has
        // stopped.
        assertEquals("3 次", count(muyu));

        // Both trial runs used: a user who is not VIP is sent to the VIP screen.
        ShadowDialog.reset();
        automatic.performClick();
        // No prompt opens this time. VipActivity is started through the application context, so it
        // is the application's shadow that records it.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(VipActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
