/*
 * Checks the home screen of MainActivity against the stub server: grids capped in size, links that
 * switch tabs or start other screens, and a banner that shows adverts only while any are left.
 * openMain saves a guest login, opens the main screen and waits until both home grids have items.
 * click taps a view and returns the next activity it started, which may be null when the tap only
 * switches pages. tearDown closes the activity, clears the advert list the banner test sets and
 * unregisters the empty-string RxBus tag.
 */
package com.brivirel.sleep.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.ui.MainActivity;
import com.brivirel.sleep.ui.MineActivity;
import com.brivirel.sleep.ui.MuyuActivity;
import com.brivirel.sleep.ui.MyBreathActivity;
import com.blankj.rxbus.RxBus;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // The banner test sets a global advert list; it is cleared so other tests see no adverts.
        AdvertUtils.setAdvertList(null);
        RxBus.getDefault().unregister("");
    }

    /** Logs in as a guest on the stub server, then opens the main screen and waits for both home grids. */
    private MainActivity openMain() {
        RetrofitMethod.loginSkip(new BaseObserver<BaseEntity<UserModel>>() {
            @Override
            public void onNext(BaseEntity<UserModel> entity) {
                // The login type is forced to "skip" before saving, so the screen is shown to a
                // guest.
                entity.getData().setLogin_type("skip");
                MyApplication.getContext().saveLogin(entity.getData());
            }
        }, MyApplication.getContext());
        TestUtil.waitFor(() -> MyApplication.getContext().isLogin());
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        RecyclerView course = mMain.findViewById(R.id.fh_rv_deep_thought);
        // Both grids fill asynchronously; the wait ends once each has at least one item.
        TestUtil.waitFor(() -> course.getAdapter().getItemCount() > 0
                && ((RecyclerView) mMain.findViewById(R.id.fh_rv_help_sleep)).getAdapter().getItemCount() > 0);
        return mMain;
    }

    private Intent click(int id) {
        mMain.findViewById(id).performClick();
        // Returns null when the tap only switches tab or page, which is why the two "more" taps
        // ignore the result.
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    public void homeShowsCappedGridsAndOpensEveryLink() {
        openMain();
        // No advert: the placeholder image stands in for the carousel.
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.fh_iv_banner).getVisibility());
        assertEquals(View.GONE, mMain.findViewById(R.id.banner).getVisibility());
        RecyclerView help = mMain.findViewById(R.id.fh_rv_help_sleep);
        RecyclerView course = mMain.findViewById(R.id.fh_rv_deep_thought);
        // The server has four help-sleep and three course items: the grids show three and two.
        assertEquals(3, help.getAdapter().getItemCount());
        assertEquals(2, course.getAdapter().getItemCount());
        // Zero specs are UNSPECIFIED, letting the grid measure its rows before layout creates the
        // children read below.
        help.measure(0, 0);
        help.layout(0, 0, 1080, 1000);
        assertEquals("减压", ((TextView) help.getChildAt(2).findViewById(R.id.ihs_tv_title)).getText().toString());
        course.measure(0, 0);
        course.layout(0, 0, 1080, 1000);
        assertEquals("入门冥想", ((TextView) course.getChildAt(0).findViewById(R.id.ihmk_tv_title)).getText().toString());

        ViewPager tabs = mMain.findViewById(R.id.am_vp);
        ViewPager helpSleepPages = mMain.findViewById(R.id.vp);
        // Tapping the second course item moves the main tabs to 1 and the help-sleep pager to page
        // 2.
        course.getChildAt(1).findViewById(R.id.ihmk_ll).performClick();
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(2, helpSleepPages.getCurrentItem());
        // Back to the home tab before tapping a help-sleep item, which opens the help-sleep pager
        // at page 0.
        tabs.setCurrentItem(0);
        help.getChildAt(0).findViewById(R.id.ihs_ll).performClick();
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(0, helpSleepPages.getCurrentItem());
        // The "more" links switch pages too: courses to page 2, help-sleep to page 0.
        click(R.id.fh_ll_deep_thought_more);
        assertEquals(2, helpSleepPages.getCurrentItem());
        click(R.id.fh_ll_help_sleep_more);
        assertEquals(0, helpSleepPages.getCurrentItem());

        assertEquals(MyBreathActivity.class.getName(), click(R.id.fh_iv_breath).getComponent().getClassName());
        assertEquals(MuyuActivity.class.getName(), click(R.id.fh_iv_muyu).getComponent().getClassName());
        assertEquals(MineActivity.class.getName(), click(R.id.mine_img).getComponent().getClassName());
        int[] webs = {R.id.fh_iv_web_1, R.id.fh_iv_web_2, R.id.fh_iv_web_3};
        String[] pages = {"59", "461", "901"};
        // Each web image starts the web page activity with a URL made from its own detail id and
        // the same channel id.
        for (int i = 0; i < 3; i++) {
            Intent web = click(webs[i]);
            assertEquals(Fhad_WebPageActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("https://hd.yixinli.xin/cp/index.html#/detail/" + pages[i] + "?channelId=2644",
                    web.getStringExtra("url"));
        }
    }

    @Test
    public void bannerShowsAnAdvertUntilItIsClosed() {
        // Two banner adverts, set before the screen opens so the carousel is shown in place of the
        // placeholder.
        AdvertUtils.setAdvertList(Arrays.asList(new AdvertModel("a1", "banner", 1, "助眠好物", "https://example.com/"),
                new AdvertModel("a2", "banner", 1, "睡眠课程", "https://example.com/course")));
        openMain();
        ViewGroup banner = mMain.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, mMain.findViewById(R.id.fh_iv_banner).getVisibility());
        banner.measure(0, 0);
        banner.layout(0, 0, 1080, 300);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(0, pager.getCurrentItem());
        // Three seconds of looper time let the carousel turn from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());

        // A tap on a page opens its advert; closing both adverts brings the placeholder back.
        shadowOf(mMain).clearNextStartedActivities();
        pager.getChildAt(0).performClick();
        assertEquals(Fhad_WebPageActivity.class.getName(),
                shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 2; i++) {
            ((TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).performClick();
            banner.measure(0, 0);
            banner.layout(0, 0, 1080, 300);
        }
        // With no adverts left the carousel hides and the placeholder image returns.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.fh_iv_banner).getVisibility());
    }
}
