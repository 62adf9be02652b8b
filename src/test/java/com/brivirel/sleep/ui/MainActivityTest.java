/*
 * Drives MainActivity under Robolectric to check four things: the bottom tabs, the home links that
 * switch tabs over RxBus, the startup work that stores server config and opens the ad and update
 * dialogs, and the play indicator that follows EventBus messages. Each test builds a fresh
 * activity, through open() or its own controller. Afterwards tearDown resets the shared RxBus
 * registration, the advert list and the server version, because tests change all three.
 */
package com.brivirel.sleep.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.rxbus.RxBus;
import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.util.SPUtils;
import com.thl.thl_advertlibrary.dialog.AppActiveAdvertDialog;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // Runs after every test. Setting the server back to version 1 keeps it in step with the
        // app, so later launches show no update dialog.
        RxBus.getDefault().unregister("");
        AdvertUtils.setAdvertList(null);
        AppTestRunner.server().setUpdateVersion(1, "1.0.0");
    }

    private MainActivity open() {
        // setup() carries the activity through create, start, resume and visible, so its fragments
        // and views exist when the helper returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a view and checks the pager page and that only that tab's label is selected. */
    private void checkTab(MainActivity main, int clickId, int page, int labelId) {
        main.findViewById(clickId).performClick();
        assertEquals(page, ((ViewPager) main.findViewById(R.id.am_vp)).getCurrentItem());
        // For these four labels, the given one must be selected and each of the other three must
        // not be, so exactly one is selected.
        for (int id : new int[]{R.id.am_tv_home, R.id.am_tv_help_sleep, R.id.am_tv_analyse, R.id.am_tv_h5}) {
            assertEquals(id == labelId, main.findViewById(id).isSelected());
        }
    }

    @Test
    public void tabsFollowBottomBarAndHomeLinks() {
        MainActivity main = open();
        checkTab(main, R.id.am_ll_help_sleep, 1, R.id.am_tv_help_sleep);
        checkTab(main, R.id.am_ll_analyse, 2, R.id.am_tv_analyse);
        checkTab(main, R.id.am_ll_h5, 3, R.id.am_tv_h5);
        checkTab(main, R.id.am_ll_home, 0, R.id.am_tv_home);
        // HomeFragment's "more" links post GO_HELP_SLEEP and go_mingxiang_kecheng
        checkTab(main, R.id.fh_ll_help_sleep_more, 1, R.id.am_tv_help_sleep);
        // Going home first means the next link must move the pager off page 0 itself, rather than
        // finding it already on page 1.
        checkTab(main, R.id.am_ll_home, 0, R.id.am_tv_home);
        checkTab(main, R.id.fh_ll_deep_thought_more, 1, R.id.am_tv_help_sleep);

        // The sleep button starts SleepActivity instead of switching pages, so the pager stays on
        // page 1, where the last link left it.
        main.findViewById(R.id.am_ll_sleep).performClick();
        assertEquals(SleepActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.am_vp)).getCurrentItem());
    }

    @Test
    public void destroyedMainStopsFollowingHomeLinks() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is torn down before the post. The pager staying on page 0 shows the
        // destroyed activity no longer reacts to GO_HELP_SLEEP.
        controller.pause().stop().destroy();
        RxBus.getDefault().post("", "GO_HELP_SLEEP");
        assertEquals(0, ((ViewPager) controller.get().findViewById(R.id.am_vp)).getCurrentItem());
    }

    @Test
    public void startupCallsAndAdDialogForNonVip() {
        AdvertUtils.setAdvertList(Collections.singletonList(
                new AdvertModel("1", "mainadmulti", 1, "开屏活动", "")));
        // One advert in the list makes onCreate open the ad dialog. Server version 2 is ahead of
        // the app's, so the startup check opens the update dialog as well.
        AppTestRunner.server().setUpdateVersion(2, "2.0.0");
        MainActivity main = open();
        // Polls until the startup requests have stored the service QQ and the share title from the
        // test server and both dialogs are showing.
        TestUtil.waitFor(() -> SPUtils.get(main, "qq_serve", "").equals("800012345")
                && SPUtils.get(main, "ShareModel.title", "").equals("萤火虫睡眠")
                && ShadowDialog.getShownDialogs().size() == 2);
        // the ad dialog opens in onCreate, the update dialog when the server answers
        Dialog ad = ShadowDialog.getShownDialogs().get(0);
        assertTrue(ad instanceof AppActiveAdvertDialog && ad.isShowing());
        TextView title = ShadowDialog.getShownDialogs().get(1).findViewById(R.id.tv_title);
        assertEquals("版本升级", title.getText().toString());

        // a member opening the main screen gets no ad dialog
        UserModel vip = new UserModel();
        // The test treats status "2" with a login type set as a member; saveLogin makes this the
        // current user before the second open.
        vip.setStatus("2");
        vip.setLogin_type("phone");
        MyApplication.getContext().saveLogin(vip);
        open();
        // A second open as a non-member would add a new ad dialog, so the loop accepts only the
        // earlier one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog == ad || !(dialog instanceof AppActiveAdvertDialog));
        }
    }

    @Test
    public void playIndicatorFollowsMessages() {
        MainActivity main = open();
        View sleep = main.findViewById(R.id.am_iv_sleep);
        View play = main.findViewById(R.id.am_rl_play);
        String cover = AppTestRunner.server().getBaseUrl() + "media/img/cover.png";

        // Id 6 with a cover URL swaps the sleep icon for the play indicator and stores the URL
        // under media_player_img; id 6 with an empty string swaps them back.
        EventBus.getDefault().post(new EventBusMessage(6, cover));
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, sleep.getVisibility());
        assertEquals(cover, SPUtils.get(main, "media_player_img", ""));

        // Each id is checked after a fresh hide, so each must restore the indicator on its own.
        for (int id : new int[]{2, 3}) {
            EventBus.getDefault().post(new EventBusMessage(6, ""));
            assertEquals(View.VISIBLE, sleep.getVisibility());
            assertEquals(View.GONE, play.getVisibility());
            // ids 2 and 3 bring back the last stored cover
            EventBus.getDefault().post(new EventBusMessage(id, ""));
            assertEquals(View.VISIBLE, play.getVisibility());
            assertEquals(View.GONE, sleep.getVisibility());
        }
    }
}
