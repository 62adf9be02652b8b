/*
 * Sleep sessions run in SleepActivity against Robolectric's clock, set to EVENING before each
 * test, and the tests check the records MyUtils stores and how the analysis tab's day, week and
 * month pages show them. A member starts a session directly; a non-member goes through a dialog
 * for two trial runs and is then sent to VipActivity. The test class subscribes to EventBus to
 * collect the message ids posted during a test: 7 when a session ends with a report, and 2 and 3
 * from the play button. Helpers click and then idle the main looper, read texts and image resource
 * ids, and find the views of analysis fragments by type.
 */
package com.brivirel.sleep.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.rxbus.RxBus;
import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.SleepAnalyseBean;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.ui.fragment.AnalyseMonthFragment;
import com.brivirel.sleep.ui.fragment.AnalyseWeekFragment;
import com.brivirel.sleep.util.ExecutionTracker;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.SPUtils;
import com.contrarywind.view.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sleep sessions from SleepActivity and the nights they leave in the analysis tab. The app's
 * package is instrumented so that its System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = "com.brivirel.sleep")
public class SleepSessionTest {

    /** 2024-03-09 23:00 local time. */
    private static final long EVENING = new GregorianCalendar(2024, 2, 9, 23, 0).getTimeInMillis();

    /**
     * Ids of every EventBusMessage posted during the test, in order, collected between setUp's
     * register and tearDown's unregister.
     */
    private final List<Integer> mEvents = new ArrayList<>();

    @Subscribe
    public void onEvent(EventBusMessage message) {
        mEvents.add(message.getMessageId());
    }

    @Before
    public void setUp() {
        // The clock is set before any activity exists, so session start times and each night's
        // date key derive from EVENING.
        SystemClock.setCurrentTimeMillis(EVENING);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        RxBus.getDefault().unregister("");
        // Both buses drop this test's subscriptions, so the next test instance starts with no
        // leftover listeners.
        EventBus.getDefault().unregister(this);
    }

    private static SleepActivity openSleep() {
        // The guest launch comes first, so the SleepActivity built next runs for a non-member.
        TestUtil.launchAsReturningGuest();
        return Robolectric.buildActivity(SleepActivity.class).setup().get();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work posted by the click before the caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int resId(View root, int id) {
        // Gives the resource id the drawable was loaded from, so it can be compared with R.mipmap
        // ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // Returns the first attached fragment of the type; if there is none, the AssertionError
        // names the missing type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The server makes the guest a member; the next launch refreshes the base info. */
    private static MainActivity openMainAsVip() {
        TestUtil.launchAsReturningGuest();
        // Once the server has made the guest a member, the SplashActivity launch refreshes the
        // base info, and waitFor blocks until MyUtils.isVip reflects it.
        assertTrue(AppTestRunner.server().makeVip(MyApplication.getContext().mUserModel.getUser_id()));
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestUtil.waitFor(MyUtils::isVip);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void vipNightFromSleepButtonShowsInDayWeekAndMonth() {
        MainActivity main = openMainAsVip();
        View day = main.getWindow().getDecorView();
        // With no nights recorded, the day page shows its example image.
        assertEquals(View.VISIBLE, day.findViewById(R.id.fad_iv_example).getVisibility());

        click(main, R.id.am_ll_sleep);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SleepActivity.class.getName(), intent.getComponent().getClassName());
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class, intent).setup().get();

        // A member past the trial starts directly too.
        ExecutionTracker.Executed(sleep);
        ExecutionTracker.Executed(sleep);
        ShadowDialog.reset();
        click(sleep, R.id.as_tv_sleep_start_or_end);
        assertNull(ShadowDialog.getLatestDialog());
        // Starting saves a record at once, with the current time as its start and an end of 0
        // until the session ends.
        List<SleepAnalyseBean> nights = MyUtils.getSleepData();
        assertEquals(1, nights.size());
        assertEquals(ShadowSystem.currentTimeMillis(), nights.get(0).getStartTime());
        assertEquals(0, nights.get(0).getEndTime());
        // Three one-second idles take the 30-minute countdown from 1800 s to 1797 s, shown as
        // 29:57.
        for (int i = 0; i < 3; i++) {
            idle(Duration.ofSeconds(1));
        }
        assertEquals("29:57", text(sleep.getWindow().getDecorView(), R.id.as_tv_time));
        // While a session runs, neither system back nor the back icon finishes the screen.
        sleep.onBackPressed();
        click(sleep, R.id.as_iv_back);
        assertFalse(sleep.isFinishing());

        // The 11 minutes plus the earlier 3 s put the length between 11 and 12 minutes. Ending
        // posts id 7, shows the toast pointing to the analysis tab, and keeps a score between 30
        // and 50.
        idle(Duration.ofMinutes(11));
        click(sleep, R.id.as_tv_sleep_start_or_end);
        assertEquals("请在分析中查看睡眠报告", ShadowToast.getTextOfLatestToast());
        assertTrue(mEvents.contains(7));
        SleepAnalyseBean night = MyUtils.getSleepData().get(0);
        long length = night.getEndTime() - night.getStartTime();
        assertTrue(length > 11 * 60000L && length < 12 * 60000L);
        assertEquals("2024-03-09", night.getSleepData());
        assertTrue(night.getScore() >= 30 && night.getScore() <= 50);

        String score = String.valueOf(night.getScore());
        // The day page now drops its example image and shows this night: its score, a 23:00 start,
        // 11 minutes and the short-sleep label.
        assertEquals(View.INVISIBLE, day.findViewById(R.id.fad_iv_example).getVisibility());
        assertEquals(score, text(day, R.id.fad_tv_score));
        assertEquals("23:00", text(day, R.id.fad_tv_sleep_start));
        assertEquals("11", text(day, R.id.fad_tv_minute));
        assertEquals("偏少", text(day, R.id.fad_tv_is_normal));
        // Week and month both hold only this night, so each range starts and ends on the same day.
        // The chart has one point, 11 / 60 ≈ 0.18 h, shown as 0.2.
        for (Class<? extends Fragment> type : new Class[]{AnalyseWeekFragment.class, AnalyseMonthFragment.class}) {
            View view = page(main, type);
            assertEquals(score, text(view, R.id.faw_tv_score));
            assertEquals("03-09-03-09", text(view, R.id.faw_tv_day));
            String url = shadowOf((WebView) view.findViewById(R.id.faw_web)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("?setData=[{\"hour\":\"0.2\",\"date\":\"03-09\"}]"));
        }

        // Started again within the second: one countdown, one step a second.
        click(sleep, R.id.as_tv_sleep_start_or_end);
        // A second countdown would take 6 steps in 3.5 s; exactly three ticks, at 1, 2 and 3 s,
        // leave left − 3.
        int left = sleep.playTime;
        idle(Duration.ofMillis(3500));
        assertEquals(left - 3, sleep.playTime);

        click(sleep, R.id.as_iv_chose_music);
        // The music button finishes SleepActivity, and MainActivity ends on page 1.
        assertTrue(sleep.isFinishing());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.am_vp)).getCurrentItem());
    }

    @Test
    public void weekAveragesTheLastSevenNightsAndMonthAllOfThem() {
        // Eight nights, each starting at 23:00: night 1 lasts 120 min and scores 30, nights 2–7
        // last 510 min and score 85, night 8 lasts 510 min and scores 95. They are saved before
        // MainActivity opens.
        for (int day = 1; day <= 8; day++) {
            SleepAnalyseBean bean = new SleepAnalyseBean();
            long start = new GregorianCalendar(2024, 2, day, 23, 0).getTimeInMillis();
            bean.setStartTime(start);
            bean.setEndTime(start + (day == 1 ? 120 : 510) * 60000L);
            bean.setScore(day == 1 ? 30 : day == 8 ? 95 : 85);
            bean.setSleepData(MyUtils.getYMD(start));
            bean.save();
        }
        MainActivity main = openMainAsVip();
        View day = main.getWindow().getDecorView();
        // The day page shows the latest night: score 95 and 510 min = 8 h 30, so the hour reads
        // 08, with the normal label in sleep_normal, line_hundred and the fifth star selected.
        assertEquals("95", text(day, R.id.fad_tv_score));
        assertEquals("08", text(day, R.id.fad_tv_hour));
        assertEquals("正常", text(day, R.id.fad_tv_is_normal));
        assertEquals(main.getResources().getColor(R.color.sleep_normal),
                ((TextView) day.findViewById(R.id.fad_tv_is_normal)).getCurrentTextColor());
        assertEquals(R.mipmap.line_hundred, resId(day, R.id.fad_iv_analyse));
        assertEquals(R.mipmap.analysis_icon_star_selected, resId(day, R.id.iv_start_5));

        click(main, R.id.am_ll_analyse);
        ViewPager pages = main.findViewById(R.id.fa_vp);
        ((ViewGroup) pages.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(1, pages.getCurrentItem());
        View week = page(main, AnalyseWeekFragment.class);
        // The week covers nights 2–8: (6 × 85 + 95) / 7 = 605 / 7 ≈ 86.4, shown as 86. All seven
        // lasted 510 min, so the minutes read 30.
        assertEquals("86", text(week, R.id.faw_tv_score));
        assertEquals("03-02-03-08", text(week, R.id.faw_tv_day));
        assertEquals("30", text(week, R.id.fad_tv_minute));
        View month = page(main, AnalyseMonthFragment.class);
        // The month covers all eight nights: (30 + 6 × 85 + 95) / 8 = 635 / 8 ≈ 79.4, shown as 79.
        // The average length is (120 + 7 × 510) / 8 = 3690 / 8 = 461.25 min, which is 7 h 41.
        assertEquals("79", text(month, R.id.faw_tv_score));
        assertEquals("03-01-03-08", text(month, R.id.faw_tv_day));
        assertEquals("07", text(month, R.id.fad_tv_hour));
        assertEquals("41", text(month, R.id.fad_tv_minute));
        // Chart points are hours per night, newest first: 510 / 60 = 8.5 for the last night and
        // 120 / 60 = 2.0 for the first, which closes the list.
        String url = shadowOf((WebView) month.findViewById(R.id.faw_web)).getLastLoadedUrl();
        assertTrue(url, url.contains("{\"hour\":\"8.5\",\"date\":\"03-08\"}")
                && url.endsWith("{\"hour\":\"2.0\",\"date\":\"03-01\"}]"));
        // A pager can make a page visible before its view exists; initData fills it in later.
        new AnalyseWeekFragment().setUserVisibleHint(true);
        new AnalyseMonthFragment().setUserVisibleHint(true);
    }

    @Test
    public void nonVipStartsTwiceThroughTheVideoThenGoesToVipAndShortNightsLeaveNoRecord() {
        SleepActivity sleep = openSleep();
        // Each of the two trial runs goes the same way. The start shows a dialog and no record
        // yet; confirming saves the record; after 9 minutes, ending shows the too-short toast with
        // no dialog and deletes the record.
        for (int run = 0; run < 2; run++) {
            click(sleep, R.id.as_tv_sleep_start_or_end);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(0, MyUtils.getSleepData().size());
            dialog.findViewById(R.id.tv_confirm).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(1, MyUtils.getSleepData().size());

            idle(Duration.ofMinutes(9));
            ShadowDialog.reset();
            click(sleep, R.id.as_tv_sleep_start_or_end);
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals("时间过短无法生成报告哦", ShadowToast.getTextOfLatestToast());
            assertEquals(0, MyUtils.getSleepData().size());
        }
        // Past the trial (the second run ended through the same branch), a start opens VipActivity.
        click(sleep, R.id.as_tv_sleep_start_or_end);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(VipActivity.class.getName(),
                shadowOf(sleep).getNextStartedActivity().getComponent().getClassName());
        // The button keeps its start label, and neither a record nor id 7 appears.
        assertEquals("开始睡眠", text(sleep.getWindow().getDecorView(), R.id.as_tv_sleep_start_or_end));
        assertEquals(0, MyUtils.getSleepData().size());
        assertFalse(mEvents.contains(7));
    }

    @Test
    public void nonVipCloseShowsTheAdAreaFirstAndCancelOpensVip() {
        SleepActivity sleep = openSleep();
        click(sleep, R.id.as_tv_sleep_start_or_end);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ad = dialog.findViewById(R.id.ad_view);
        // The first close reveals the ad area and keeps the dialog open; the second close
        // dismisses it.
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, ad.getVisibility());
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());

        click(sleep, R.id.as_tv_sleep_start_or_end);
        dialog = ShadowDialog.getLatestDialog();
        // A new start opens a fresh dialog with the ad area hidden again. Cancel sends the user to
        // VipActivity without starting a session.
        assertEquals(View.GONE, dialog.findViewById(R.id.ad_view).getVisibility());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(VipActivity.class.getName(),
                shadowOf(sleep).getNextStartedActivity().getComponent().getClassName());
        assertEquals("开始睡眠", text(sleep.getWindow().getDecorView(), R.id.as_tv_sleep_start_or_end));
        assertEquals(0, MyUtils.getSleepData().size());
    }

    @Test
    public void durationDialogStoresSecondsAndPlayNeedsASource() {
        SleepActivity sleep = openSleep();
        click(sleep, R.id.as_iv_chose_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheelview);
        // Opens on 30 minutes; drags 15 rows of 40 px × 1.5 down: to 15.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000, 0));
        // Confirming 15 minutes stores 15 × 60 = 900 seconds under play_time and shows 15:00.
        dialog.findViewById(R.id.act_tv_confirm).performClick();
        assertEquals(900, SPUtils.get(sleep, "play_time", 0));
        assertEquals("15:00", text(sleep.getWindow().getDecorView(), R.id.as_tv_time));

        click(sleep, R.id.as_iv_play);
        // With no source stored, play only shows a toast and posts nothing. After one source is
        // stored, two presses post 2 and then 3.
        assertEquals("请选择想要播放的音频资源", ShadowToast.getTextOfLatestToast());
        assertTrue(mEvents.isEmpty());
        SPUtils.put(sleep, SPUtils.MEDIA_PLAYER_SOURCE,
                "[{\"sourceName\":\"雨声\",\"filePath\":\"/sdcard/rain.mp3\",\"isNature\":true}]");
        click(sleep, R.id.as_iv_play);
        click(sleep, R.id.as_iv_play);
        assertEquals("[2, 3]", mEvents.toString());
    }
}
