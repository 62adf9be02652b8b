/*
 * Builds the white-noise screen: a horizontal title strip above a pager with one page per
 * sleep-source category. initData sets up the title list, then fetches the categories for resource
 * id 90. On a non-empty reply it selects the first category, builds one fragment per category and
 * gives the same list to the titles and the pager. The first page is a WhiteNoiseNatureFragment
 * and the rest are WhiteNoiseCommonFragment. Tapping a title moves the pager and the highlight
 * together.
 */
package com.brivirel.sleep.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;
import com.brivirel.sleep.bean.SleepSourceBean;
import com.brivirel.sleep.custom.NoSlideViewPager;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 白噪音
 */
public class WhiteNoiseFragment extends BaseFragment {


    private MyPagerAdapter mMyPagerAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private TitleAdapter mTitleAdapter;
    private RecyclerView mFwnRvTitle;
    private NoSlideViewPager mFwnVp;
    /**
     * Category whose title is highlighted; it starts as the first category after loading and
     * changes when a title is tapped.
     */
    private SleepSourceBean mSleepSourceBean_selected;
    /**
     * Category list from the reply, read by getPageTitle; the title adapter gets the same list.
     */
    private List<SleepSourceBean> mSleepSourceBeans;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_white_noise;
    }

    @Override
    protected void initView(View view) {
        mFwnRvTitle = view.findViewById(R.id.fwn_rv_title);
        mFwnVp = view.findViewById(R.id.fwn_vp);
    }

    @Override
    protected void initData() {
        mFwnRvTitle.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        mTitleAdapter = new TitleAdapter();
        mFwnRvTitle.setAdapter(mTitleAdapter);

        RetrofitMethod.sleepSource(90,new BaseObserver<BaseEntity<List<SleepSourceBean>>>(){
            @Override
            public void onNext(BaseEntity<List<SleepSourceBean>> entity) {
                // A null, failed or empty reply leaves both the titles and the pager empty.
                if (entity.getData() == null){
                    return;
                }
                if (entity.isSuccess() && entity.getData()!=null && entity.getData().size() != 0){
                    mSleepSourceBeans = entity.getData();
                    // The first category starts highlighted, matching page 0, which the pager
                    // shows first.
                    mSleepSourceBean_selected = mSleepSourceBeans.get(0);
                    //加入fragment
                    mFragments.clear();
                    for (int i = 0; i < mSleepSourceBeans.size() ; i++) {
                        // Index 0 gets the nature page and every later index gets a common page
                        // for its own category, so list index and page index line up.
                        if (i == 0){
                            mFragments.add(WhiteNoiseNatureFragment.newInstance(mSleepSourceBeans.get(0)));
                        }else{
                            mFragments.add(WhiteNoiseCommonFragment.newInstance(mSleepSourceBeans.get(i)));
                        }
                    }
                    mTitleAdapter.setNewData(entity.getData());
                    // The pager adapter is created only after mFragments is filled, because
                    // getCount and getItem read that list directly.
                    mMyPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                    mFwnVp.setAdapter(mMyPagerAdapter);
                    // With 5 categories the limit is 4, so every other page is kept alive while
                    // any one page is shown.
                    mFwnVp.setOffscreenPageLimit(mSleepSourceBeans.size()-1);
                }
            }
        });

    }

    @Override
    protected void initEvent() {
    }


    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same list the fragments were built from, so indices match:
            // mFragments is cleared before each fill.
            return mSleepSourceBeans.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    public class TitleAdapter extends BaseQuickAdapter<SleepSourceBean, BaseViewHolder>{

        public TitleAdapter() {
            super(R.layout.item_title);
        }

        @Override
        protected void convert(BaseViewHolder helper, SleepSourceBean item) {

            TextView it_tv_title = helper.getView(R.id.it_tv_title);
            it_tv_title.setText(item.getName());
            // Highlighting uses object identity with the selected bean.
            it_tv_title.setSelected(item == mSleepSourceBean_selected);
            it_tv_title.setOnClickListener(v -> {
                mSleepSourceBean_selected = item;
                // The title's layout position equals the page index because titles and pages come
                // from the same list; notifyDataSetChanged rebinds every title so the old
                // highlight clears.
                mFwnVp.setCurrentItem(helper.getLayoutPosition());
                notifyDataSetChanged();
            });

        }
    }

}
