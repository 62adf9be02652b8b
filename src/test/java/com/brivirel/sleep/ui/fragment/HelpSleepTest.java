package com.brivirel.sleep.ui.fragment;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.blankj.rxbus.RxBus;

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
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                found.add((T) f);
            }
        }
        return found;
    }

    private static int rows(Fragment f, int listId) {
        return ((RecyclerView) f.getView().findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void helpSleepTabListsWhiteNoiseMeditationAndCourses() {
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
        assertEquals(3, noisePages.getAdapter().getCount());
        assertEquals("雨声", noisePages.getAdapter().getPageTitle(1).toString());
        RecyclerView titles = mMain.findViewById(R.id.fwn_rv_title);
        titles.measure(0, 0);
        titles.layout(0, 0, 1080, 100);
        TextView music = (TextView) titles.getChildAt(2);
        assertEquals("乐器", music.getText().toString());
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
        assertEquals("睡前冥想", coursePages.getAdapter().getPageTitle(2).toString());
        RecyclerView courseTitles = mMain.findViewById(R.id.fmk_rv_title);
        courseTitles.measure(0, 0);
        courseTitles.layout(0, 0, 1080, 100);
        courseTitles.getChildAt(1).performClick();
        assertEquals(1, coursePages.getCurrentItem());
    }
}
