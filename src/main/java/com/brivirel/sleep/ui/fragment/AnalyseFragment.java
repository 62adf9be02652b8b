/*
 * Hosts the day, week and month analysis pages in a pager that is not swiped by hand, and shows a
 * banner advert in mRlAd for users who are not VIP.
 */
package com.brivirel.sleep.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;
import com.brivirel.sleep.custom.NoSlideViewPager;
import com.brivirel.sleep.util.MyUtils;
import com.thl.thl_advertlibrary.helper.InterBannerAdvertHelper;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.ArrayList;

public class AnalyseFragment extends BaseFragment {
    private NoSlideViewPager mFaVp;
    private MyPagerAdapter mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Titles are matched to pages by index, so their order must follow the order in which initData
     * adds pages to mFragments.
     */
    private String[] mTitles = {"日分析", "周分析", "月分析"};
    private RelativeLayout mRlAd;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_analyse;
    }

    @Override
    protected void initView(View convertView) {
        mFaVp = convertView.findViewById(R.id.fa_vp);
        mRlAd = convertView.findViewById(R.id.rl_ad);
    }

    @Override
    protected void initData() {
        initAdvert();
        mFragments.add(new AnalyseDayFragment());
        mFragments.add(new AnalyseWeekFragment());
        mFragments.add(new AnalyseMonthFragment());
        // A limit of two keeps both neighbours of any page alive, so with three pages all of them
        // stay created once the pager is set up.
        mFaVp.setOffscreenPageLimit(2);
        mAdapter = new MyPagerAdapter(mContext.getSupportFragmentManager());
        mFaVp.setAdapter(mAdapter);
    }

    private void initAdvert() {
        // The cast requires the host activity to be an AppCompatActivity, and the advert used is
        // the first one configured for location neirong1.
        final InterBannerAdvertHelper helper = new InterBannerAdvertHelper((AppCompatActivity) getActivity(), AdvertUtils.searchFirstAdvertByLocation("neirong1"));
        helper.setListener(new InterBannerAdvertHelper.OnIntercrionAdvertListener() {
            @Override
            public void initSuccess(View view) {
                //成功显示广告
                helper.showAdvert(mRlAd, view);
            }

            @Override
            public void advertClick() {
                //广告点击后的通知
            }

            @Override
            public void advertDismiss() {
                //广告消失后的通知
            }
        });
        // The listener is attached before any request is made, and VIP users skip initAdvert
        // entirely, so no advert is requested for them.
        if (!MyUtils.isVip()) {
            helper.initAdvert(mRlAd);
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Hands out the fragment instances built in initData rather than creating new ones, so
     * getCount is the size of mFragments.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
