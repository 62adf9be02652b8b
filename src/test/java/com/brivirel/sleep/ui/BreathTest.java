/*
 * Tests the breathing feature: the wheel that sets the breath count, the checks made before a run,
 * the two trial runs after which the VIP screen opens, and the timers that run a session and
 * decide whether it is saved. Each test registers itself with the default EventBus, and mPosted
 * collects the id of every EventBusMessage posted, such as 2 when a run begins and 3 when it ends.
 * saveSource stores a one-item playlist, which every start needs. Time moves only through
 * advance(). In the timer tests the Choreographer is paused, so only advance() moves the clock and
 * animation frames never do.
 */
package com.brivirel.sleep.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.BreathBean;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.custom.MyBreathCountTimer;
import com.brivirel.sleep.dialog.DeleteDialog;
import com.brivirel.sleep.dialog.MyBreathDialog;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.util.DateUtils;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.SPUtils;
import com.contrarywind.view.WheelView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BreathTest {

    /**
     * Message ids in the order they were posted while this test was registered.
     */
    private final List<Integer> mPosted = new ArrayList<>();

    @Subscribe
    public void onEvent(EventBusMessage message) {
        mPosted.add(message.getMessageId());
    }

    @Before
    public void setUp() {
        // The default bus is shared, so the matching unregister in tearDown keeps a finished test
        // from still receiving later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static void saveSource() {
        // Saves one source, "雨声" at /rain.mp3, as a JSON list under MEDIA_PLAYER_SOURCE; without
        // it, starting a run only shows a toast.
        SPUtils.put(RuntimeEnvironment.getApplication(), SPUtils.MEDIA_PLAYER_SOURCE,
                new Gson().toJson(Collections.singletonList(new MediaSourceBean(true, "雨声", "/rain.mp3"))));
    }

    /** Moves the clock in frame-sized steps, so that each frame of the animations is drawn. */
    private static void advance(long ms) {
        // The last step is cut to what is left, so advance(40) idles for 16, 16 and then 8 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    /** Taps the wheel the given number of rows below its centre row. */
    private static void tapRow(WheelView wheel, int rows) {
        // The test takes a row to be 30 sp high. At a scaledDensity of 1, rows = 4 puts the tap
        // 120 px below the centre.
        float y = wheel.getHeight() / 2f + rows * 30 * wheel.getResources().getDisplayMetrics().scaledDensity;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * Unlike a plain getNextStartedActivity call, this returns null when the activity started
     * nothing, so tests can assert that no screen opened.
     */
    private static String startedClass(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Reads starts made through the application context; the VIP screen after the trial runs is
     * started this way, not through the activity.
     */
    private static String nextAppStart() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void homeOpensBreathingWhoseWheelSetsTheBreathCount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fh_iv_breath).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyBreathActivity.class.getName(), intent.getComponent().getClassName());
        MyBreathActivity breath = Robolectric.buildActivity(MyBreathActivity.class, intent).setup().get();

        // Each tap selects the row it lands on, and the count label is checked after each tap.
        tapRow(breath.findViewById(R.id.wheelview), 4);
        assertEquals("15次呼吸", ((TextView) breath.findViewById(R.id.tv_breath_num)).getText().toString());
        tapRow(breath.findViewById(R.id.wheelview), 10);
        assertEquals("47次呼吸", ((TextView) breath.findViewById(R.id.tv_breath_num)).getText().toString());

        breath.findViewById(R.id.tv_model).performClick();
        // DialogFragment.show only commits a transaction, so it is run here before the fragment
        // list is read.
        breath.getSupportFragmentManager().executePendingTransactions();
        assertTrue(breath.getSupportFragmentManager().getFragments().get(0) instanceof MyBreathDialog);
        assertEquals("4-7-8呼吸法", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());

        breath.findViewById(R.id.tv_choose_voice).performClick();
        assertEquals(ChooseVoiceActivity.class.getName(), startedClass(breath));
    }

    @Test
    public void startRefusesWithoutSourceOrWhileAnotherTaskRuns() {
        MyBreathActivity breath = Robolectric.buildActivity(MyBreathActivity.class).setup().get();
        View start = breath.findViewById(R.id.tv_start_breath);
        start.performClick();
        assertEquals("请选择想要播放的音频资源", ShadowToast.getTextOfLatestToast());

        saveSource();
        // While message 10 says another task is running, the start button only shows a toast: no
        // dialog opens and no screen starts.
        EventBus.getDefault().post(new EventBusMessage(10, true));
        start.performClick();
        assertEquals("其他任务正在进行", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(startedClass(breath));

        // Message 10 with false clears that state, and the same tap now shows the confirmation
        // dialog.
        EventBus.getDefault().post(new EventBusMessage(10, false));
        start.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeleteDialog);
    }

    @Test
    public void twoTrialRunsThenVipScreenUntilTheUserIsVip() {
        saveSource();
        MyBreathActivity breath = Robolectric.buildActivity(MyBreathActivity.class).setup().get();
        tapRow(breath.findViewById(R.id.wheelview), 4);
        for (int run = 0; run < 2; run++) {
            breath.findViewById(R.id.tv_start_breath).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof DeleteDialog);
            // Each confirmed trial closes the dialog, opens BreathActivity and stores 300 under
            // play_time.
            dialog.findViewById(R.id.tv_confirm).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(BreathActivity.class.getName(), startedClass(breath));
            assertEquals(300, SPUtils.get(breath, "play_time", 0));
            // The reset clears the dialog record, so the next getLatestDialog only sees a dialog
            // shown after it.
            ShadowDialog.reset();
        }
        // A third start after two trials shows no dialog; the app opens the VIP screen instead of
        // the run.
        breath.findViewById(R.id.tv_start_breath).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(VipActivity.class.getName(), nextAppStart());
        assertNull(startedClass(breath));

        // A guest who became VIP on the server, seen by the app's own refresh on the next launch.
        Intent launch = breath.getPackageManager().getLaunchIntentForPackage(breath.getPackageName());
        // With the agreement already stored, the splash screen goes straight to guest login and
        // shows no dialog.
        SPUtils.put(breath, SPUtils.USER_AGREEMENT, true);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        TestUtil.waitFor(() -> MyApplication.getContext().isLogin());
        // The stub server marks that user as VIP, and a second launch lets the app's own refresh
        // pick up the change.
        assertTrue(AppTestRunner.server().makeVip(MyApplication.getContext().mUserModel.getUser_id()));
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        TestUtil.waitFor(MyUtils::isVip);
        // The splash launches may have shown dialogs, so the record is cleared before the final
        // tap is checked.
        ShadowDialog.reset();

        breath.findViewById(R.id.tv_start_breath).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(BreathActivity.class.getName(), startedClass(breath));
    }

    @Test
    public void breathTimerWithoutImageStillChangesItsLabel() {
        ShadowChoreographer.setPaused(true);
        TextView label = new TextView(RuntimeEnvironment.getApplication());
        // The timer gets only a label and no image; after 4100 ms of frames its label must read
        // "屏气".
        new MyBreathCountTimer(label, "3").start();
        advance(4100);
        assertEquals("屏气", label.getText().toString());
    }

    /**
     * The breathing screens time a run with System.currentTimeMillis(), which Robolectric moves
     * with its clock only in instrumented classes: hence they are instrumented here.
     */
    @Test
    @Config(instrumentedPackages = "com.brivirel.sleep.ui.Breath")
    public void breathingRunIsSavedOnlyWhenItLastsAMinute() {
        // Frames wait for the clock instead of moving it, so time passes only where the test says.
        ShadowChoreographer.setPaused(true);
        saveSource();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Activity.VIBRATOR_SERVICE);
        // A play_time of 60 gives a run of 60 000 ms, as the saved start and end times show below.
        SPUtils.put(RuntimeEnvironment.getApplication(), "play_time", 60);
        BreathActivity breath = Robolectric.buildActivity(BreathActivity.class).setup().get();
        // One second into the countdown the button shows "2" and the breathing view is still
        // hidden.
        advance(1000);
        assertEquals("2", ((TextView) breath.findViewById(R.id.count_button)).getText().toString());
        assertEquals(View.GONE, breath.findViewById(R.id.rl_breath).getVisibility());
        // Three seconds in, the run has begun: the view is shown, message 2 asks for playback, the
        // background is a TransitionDrawable and the vibrator has run the pattern {100, 100}.
        advance(2000);
        assertEquals(View.VISIBLE, breath.findViewById(R.id.rl_breath).getVisibility());
        assertTrue(mPosted.contains(2));
        assertTrue(breath.findViewById(R.id.img_root).getBackground() instanceof TransitionDrawable);
        assertArrayEquals(new long[]{100, 100}, shadowOf(vibrator).getPattern());
        advance(5500);
        assertEquals("屏气", ((TextView) breath.findViewById(R.id.tv_breath)).getText().toString());
        advance(7000);
        assertEquals("呼气", ((TextView) breath.findViewById(R.id.tv_breath)).getText().toString());
        // The clock now stands at 1000 + 2000 + 5500 + 7000 + 47600 = 63100 ms, past the countdown
        // and the 60 s run, so the screen finishes, posts 3 and saves exactly one run.
        advance(60000 - 12400);
        assertTrue(breath.isFinishing());
        assertTrue(mPosted.contains(3));
        List<BreathBean> saved = BreathBean.getBreaths();
        assertEquals(1, saved.size());
        assertEquals(60000, saved.get(0).getEndTime() - saved.get(0).getStartTime());

        // A run ended early through the dialog is not saved; "继续训练" keeps it going. With no
        // source saved, nothing is asked to play.
        SPUtils.put(RuntimeEnvironment.getApplication(), "play_time", 300);
        // Setting the source to an empty string leaves nothing to play.
        SPUtils.put(RuntimeEnvironment.getApplication(), SPUtils.MEDIA_PLAYER_SOURCE, "");
        mPosted.clear();
        BreathInfoActivity info = Robolectric.buildActivity(BreathInfoActivity.class).setup().get();
        // 33 s: 3 s of countdown and then 30 s of run. Because no source is saved, message 2 is
        // never posted.
        advance(3000 + 30000);
        assertFalse(mPosted.contains(2));
        info.findViewById(R.id.tv_breath_end).performClick();
        // One step of the clock lets the end dialog show before its buttons are read.
        advance(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_my_sure).performClick();
        assertFalse(info.isFinishing());
        // The back button opens the same end dialog. Cancelling finishes the 30 s run without
        // saving it, so the count stays at 1.
        info.onBackPressed();
        advance(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_my_cancel).performClick();
        assertTrue(info.isFinishing());
        assertEquals(1, BreathBean.getBreaths().size());

        // Ended after 90 s: saved, and the day's total adds both runs (150 s gives 2 minutes).
        BreathInfoActivity longer = Robolectric.buildActivity(BreathInfoActivity.class).setup().get();
        // The play_time of 300 set above keeps this run going past 90 s, so only the end button
        // stops it.
        advance(3000 + 90000);
        longer.findViewById(R.id.tv_breath_end).performClick();
        advance(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_my_cancel).performClick();
        assertTrue(longer.isFinishing());
        assertEquals(2, BreathBean.getBreaths().size());
        assertEquals(2, BreathBean.getTotalMinutes(DateUtils.getCurFormatDate()));
    }
}
