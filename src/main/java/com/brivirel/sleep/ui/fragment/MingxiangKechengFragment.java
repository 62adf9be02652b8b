/*
 * Passes 1 to RetrofitMethod.sleepSource and builds one MingxiangKechengTypeFragment page per
 * returned item. Item names appear as a horizontal title strip above a NoSlideViewPager. Tapping a
 * title selects its item, moves the pager to the page with the same index and rebinds the strip so
 * the highlight follows. The pager adapter reads mFragments and mSleepSourceBeans, and both are
 * filled in onNext before that adapter is created.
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

public class MingxiangKechengFragment extends BaseFragment {

    private RecyclerView mFwkRvTitle;
    private NoSlideViewPager mFwkVp;
    private TitleAdapter mTitleAdapter;
    /**
     * Page i belongs to item i of mSleepSourceBeans. getCount uses this list, and getPageTitle
     * reads the beans at the same index.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter mMyPagerAdapter;
    private List<SleepSourceBean> mSleepSourceBeans;
    /**
     * Highlighted title, compared by reference. After each load it is the first item, matching the
     * pager's first page.
     */
    private SleepSourceBean mSleepSourceBean_selected;

    @Override
    protected void initView(View view) {
        mFwkRvTitle = view.findViewById(R.id.fmk_rv_title);
        mFwkVp = view.findViewById(R.id.fmk_vp);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // The strip's adapter is attached before the request, so the strip exists while data is
        // still loading.
        mFwkRvTitle.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mTitleAdapter = new TitleAdapter();
        mFwkRvTitle.setAdapter(mTitleAdapter);
        RetrofitMethod.sleepSource(1, new BaseObserver<BaseEntity<List<SleepSourceBean>>>() {
            @Override
            public void onNext(BaseEntity<List<SleepSourceBean>> baseEntity) {
                if (baseEntity.getData() == null) {
                    return;
                }
                if (!baseEntity.isSuccess() || baseEntity.getData() == null || baseEntity.getData().size() == 0) {
                    return;
                }
                mSleepSourceBeans = baseEntity.getData();
                mSleepSourceBean_selected = mSleepSourceBeans.get(0);
                mFragments.clear();
                for (int i = 0; i < mSleepSourceBeans.size(); i++) {
                    // mFragments was cleared above, so pages and titles stay aligned when a
                    // recreated view asks again.
                    mFragments.add(MingxiangKechengTypeFragment.newInstance(mSleepSourceBeans.get(i)));
                }
                mTitleAdapter.setNewData(baseEntity.getData());
                // The pages live in this fragment's child manager, so they follow its view.
                mMyPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                mFwkVp.setAdapter(mMyPagerAdapter);
                // Keeps every page created. For example, 4 items give a limit of 3. With a single
                // item the limit is 0, which ViewPager raises to its minimum of 1.
                mFwkVp.setOffscreenPageLimit(mSleepSourceBeans.size() - 1);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mingxiang_kecheng;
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
            // Title and page come from the same index, so they stay paired.
            return mSleepSourceBeans.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance. FragmentPagerAdapter asks for it only when no
            // fragment for that position is already in the manager.
            return mFragments.get(position);
        }
    }

    public class TitleAdapter extends BaseQuickAdapter<SleepSourceBean, BaseViewHolder> {

        public TitleAdapter() {
            super(R.layout.item_title);
        }

        @Override
        protected void convert(BaseViewHolder helper,final SleepSourceBean item) {
            TextView im_tv_title=helper.getView(R.id.it_tv_title);
            im_tv_title.setText(item.getName());
            // The selected state marks only the title whose item is the current selection.
            im_tv_title.setSelected(item==mSleepSourceBean_selected);
            im_tv_title.setOnClickListener(view -> {
                mSleepSourceBean_selected=item;
                // The layout position equals the page index because titles and pages were built
                // from the same list.
                mFwkVp.setCurrentItem(helper.getLayoutPosition());
                // Rebinding every row clears the selected state on the previously chosen title.
                notifyDataSetChanged();
            });
        }
    }
}
