/*
 * Checks that the help-sleep tab of MainActivity fills from the stub server, and that the app's
 * EventBus subscribers take playback messages without throwing. One test hosts the nature grid
 * alone in a bare activity. The other logs in as a guest, opens the tab, waits for the white-noise
 * pages, the meditation list and the course pages, taps title rows to switch pagers, then detaches
 * and reattaches the help fragment and waits for its three pagers to rebuild. Fragments are found
 * by walking each fragment manager and its child managers, keeping only those with a view.
 * tearDown closes the main activity if one was built.
 */
package com.brivirel.sleep.ui.fragment;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivirel.sleep.R;
import com.brivirel.sleep.TestUtil;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.ui.MainActivity;
import com.blankj.rxbus.RxBus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HelpSleepTest {

    /**
     * Set only by the tab test; the null check in tearDown covers the other test.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        RxBus.getDefault().unregister("");
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> List<T> fragments(Class<T> type) {
        List<T> found = new ArrayList<>();
        // collect adds only instances of type, so the list returned holds only T values.
        collect(mMain.getSupportFragmentManager(), type, (List<Fragment>) found);
        return found;
    }

    /** Shown fragments of that type, pages of pagers nested in fragments included. */
    private static void collect(FragmentManager fm, Class<?> type, List<Fragment> found) {
        // Depth first: a fragment's children are searched whether or not the fragment itself
        // matched.
        for (Fragment f : fm.getFragments()) {
            // Fragments with no view, such as detached ones, are left out, so the counts are of
            // shown fragments only.
            if (type.isInstance(f) && f.getView() != null) {
                found.add(f);
            }
            collect(f.getChildFragmentManager(), type, found);
        }
    }

    private static int rows(Fragment f, int listId) {
        // Counts adapter items rather than laid-out children, so it needs no layout pass.
        return ((RecyclerView) f.getView().findViewById(listId)).getAdapter().getItemCount();
    }

    /** What the app's event subscribers throw. */
    public static class Thrown {
        final List<Throwable> mErrors = new ArrayList<>();

        /**
         * EventBus posts a SubscriberExceptionEvent when a subscriber throws while handling an
         * event; this keeps its throwable.
         */
        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            mErrors.add(event.throwable);
        }
    }

    @Test
    public void natureGridWithoutItsSoundsTakesPlaybackMessages() {
        // A bare AppCompatActivity hosts the grid alone, so no sound list is ever loaded for it.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(new WhiteNoiseNatureFragment(), null).commitNow();
        assertPlaybackMessagesTaken(1, 2, 3);
        host.pause().stop().destroy();
    }

    /** Posts these playback messages as the sleep and breath screens do: no subscriber throws. */
    private static void assertPlaybackMessagesTaken(int... ids) {
        Thrown thrown = new Thrown();
        EventBus.getDefault().register(thrown);
        for (int id : ids) {
            // With the default POSTING thread mode, delivery runs on this thread during post, so
            // every error is collected before unregister.
            EventBus.getDefault().post(new EventBusMessage(id, ""));
        }
        EventBus.getDefault().unregister(thrown);
        // Compared with an empty list rather than isEmpty, so a failure prints the throwables.
        assertEquals(new ArrayList<Throwable>(), thrown.mErrors);
    }

    @Test
    public void helpSleepTabListsWhiteNoiseMeditationAndCourses() {
        // Logs in as a guest and saves the user, then waits for isLogin before opening the main
        // screen.
        RetrofitMethod.loginSkip(new BaseObserver<BaseEntity<UserModel>>() {
            @Override
            public void onNext(BaseEntity<UserModel> entity) {
                MyApplication.getContext().saveLogin(entity.getData());
            }
        }, MyApplication.getContext());
        TestUtil.waitFor(() -> MyApplication.getContext().isLogin());
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        mMain.findViewById(R.id.am_ll_help_sleep).performClick();

        // White noise: one page per category of type 90, the first the nature grid.
        TestUtil.waitFor(() -> fragments(WhiteNoiseNatureFragment.class).size() == 1
                && fragments(WhiteNoiseCommonFragment.class).size() == 2
                && rows(fragments(WhiteNoiseNatureFragment.class).get(0), R.id.fn_rv) == 5
                && rows(fragments(WhiteNoiseCommonFragment.class).get(1), R.id.fm_rv) == 2);
        ViewPager noisePages = mMain.findViewById(R.id.fwn_vp);
        // Three white-noise pages, with the rain page second.
        assertEquals(3, noisePages.getAdapter().getCount());
        assertPlaybackMessagesTaken(3);
        assertEquals("雨声", noisePages.getAdapter().getPageTitle(1).toString());
        RecyclerView titles = mMain.findViewById(R.id.fwn_rv_title);
        // Zero specs are UNSPECIFIED, so the title row measures its children at their own size
        // before layout creates them.
        titles.measure(0, 0);
        titles.layout(0, 0, 1080, 100);
        TextView music = (TextView) titles.getChildAt(2);
        assertEquals("乐器", music.getText().toString());
        // The first title starts out selected; tapping the third moves the pager to page 2, and
        // after a relayout the selection moves with it.
        assertTrue(((TextView) titles.getChildAt(0)).isSelected());
        music.performClick();
        assertEquals(2, noisePages.getCurrentItem());
        titles.measure(0, 0);
        titles.layout(0, 0, 1080, 100);
        assertTrue(titles.getChildAt(2).isSelected());
        assertFalse(titles.getChildAt(0).isSelected());

        // Meditation: every help-sleep track.
        TestUtil.waitFor(() -> rows(fragments(MingxiangFragment.class).get(0), R.id.fm_rv) == 4);

        // Courses: one page per course category, each listing its own tracks.
        TestUtil.waitFor(() -> fragments(MingxiangKechengTypeFragment.class).size() == 3
                && rows(fragments(MingxiangKechengTypeFragment.class).get(2), R.id.fm_rv) == 2);
        ViewPager coursePages = mMain.findViewById(R.id.fmk_vp);
        // The third course page is the bedtime one; tapping the second title moves the course
        // pager to page 1.
        assertEquals("睡前冥想", coursePages.getAdapter().getPageTitle(2).toString());
        RecyclerView courseTitles = mMain.findViewById(R.id.fmk_rv_title);
        courseTitles.measure(0, 0);
        courseTitles.layout(0, 0, 1080, 100);
        courseTitles.getChildAt(1).performClick();
        assertEquals(1, coursePages.getCurrentItem());

        // Taken off and put back, as a pager does with a page: each pager shows its pages again, once.
        Fragment help = fragments(HelpSleepFragment.class).get(0);
        // Detaching destroys the fragment's view and attaching creates it again, as a pager does
        // when a page goes off screen.
        help.requireFragmentManager().beginTransaction().detach(help).commitNow();
        help.requireFragmentManager().beginTransaction().attach(help).commitNow();
        int[] pagers = {R.id.vp, R.id.fwn_vp, R.id.fmk_vp};
        TestUtil.waitFor(() -> {
            for (int id : pagers) {
                ViewPager pager = help.getView().findViewById(id);
                // Fewer than three children means the pager has not yet added all its pages, so
                // the wait goes on.
                if (pager == null || pager.getAdapter() == null || pager.getChildCount() < 3) {
                    return false;
                }
            }
            return true;
        });
        for (int id : pagers) {
            // Each pager has three pages again rather than duplicates.
            assertEquals(3, ((ViewPager) help.getView().findViewById(id)).getAdapter().getCount());
        }
    }
}
