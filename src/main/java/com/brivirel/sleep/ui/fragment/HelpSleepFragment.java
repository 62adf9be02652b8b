/*
 * Hosts three child pages (WhiteNoiseFragment, MingxiangFragment, MingxiangKechengFragment) in a
 * NoSlideViewPager with fixed titles. Two RxBus tags jump the pager to the first or third page.
 * The subscriptions are removed in onDestroyView.
 */
package com.brivirel.sleep.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.blankj.rxbus.RxBus;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;
import com.brivirel.sleep.config.RxBusTag;
import com.brivirel.sleep.custom.NoSlideViewPager;

import java.util.ArrayList;

public class HelpSleepFragment extends BaseFragment {

    private NoSlideViewPager mVp;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * getPageTitle indexes this array directly, so its order must match mFragments. A page added
     * without a title would throw.
     */
    private String[] mTitles = {"白噪音", "冥想", "冥想课程"};
    private MyPagerAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_sleep;
    }


    @Override
    protected void initView(View view) {

        mVp = view.findViewById(R.id.vp);
    }

    @Override
    protected void initEvent() {
        // initEvent uses mVp, so it relies on initView having run first. The String payload of
        // both messages is ignored.
        RxBus.getDefault().subscribe(
                this,
                RxBusTag.GO_HELP_SLEEP,
                new RxBus.Callback<String>() {
                    @Override
                    public void onEvent(String s) {
                        mVp.setCurrentItem(0);
                    }
                }
        );

        RxBus.getDefault().subscribe(
                this,
                RxBusTag.GO_MINGXIANG_KECHENG,
                new RxBus.Callback<String>() {
                    @Override
                    public void onEvent(String s) {
                        // Index 2 is MingxiangKechengFragment, the third page added in initData.
                        mVp.setCurrentItem(2);
                    }
                }
        );
    }

    @Override
    protected void initData() {

        WhiteNoiseFragment whiteNoiseFragment = new WhiteNoiseFragment();
        MingxiangFragment mingxiangFragment = new MingxiangFragment();
        MingxiangKechengFragment mingxiangKechengFragment = new MingxiangKechengFragment();
        // Clearing first keeps a repeated initData from adding duplicate pages.
        mFragments.clear ();
        mFragments.add (whiteNoiseFragment);
        mFragments.add (mingxiangFragment);
        mFragments.add (mingxiangKechengFragment);
        // A limit of 2 keeps all three pages alive, since from any page the other two are at most
        // two positions away.
        mVp.setOffscreenPageLimit (2);
        // The child fragment manager makes the pages belong to this fragment rather than its
        // activity.
        mAdapter = new MyPagerAdapter (getChildFragmentManager ());
        mVp.setAdapter (mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both subscriptions made with this fragment as subscriber, so no callback touches
        // a pager whose view is gone.
        RxBus.getDefault().unregister(this);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super (fm);
        }

        @Override
        public int getCount() {
            return mFragments.size ();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get (position);
        }
    }
}
