/*
 * Builds the home screen: two short course grids filled from network data, an advert carousel with
 * a static image as fallback, and shortcut taps that open activities, web pages or post bus
 * events. initView binds the views, initData wires the grids, starts both sleepSource requests and
 * the banner, and initEvent attaches the remaining click handlers. The banner state lives in
 * advertList, which showBannerAdvert rebuilds and onAdvertClosed shrinks. Whenever that list ends
 * up empty, hideBannerCompletely hides the carousel and shows the placeholder image instead. The
 * two inner adapters draw the grid cells, and a tap on any cell posts the same bus event as its
 * section's "more" link.
 */
package com.brivirel.sleep.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.rxbus.RxBus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.BannerImageInfo;
import com.brivirel.sleep.bean.SleepSourceBean;
import com.brivirel.sleep.config.RxBusTag;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.ui.MineActivity;
import com.brivirel.sleep.ui.MuyuActivity;
import com.brivirel.sleep.ui.MyBreathActivity;
import com.brivirel.sleep.util.MyUtils;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.BaseBannerInfo;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.helper.BannerAdvertHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {
    /**
     * Banner广告
     */
    private ImageView mFhIvBanner;
    /**
     * Carousel of advert pages. It and mFhIvBanner are switched so that one of them is visible:
     * showBannerAdvert shows the carousel and hideBannerCompletely shows the image.
     */
    private XBanner mBanner;
    /**
     * Created on the first showBannerAdvert call and reused on later ones. It renders each advert
     * page into its view.
     */
    private BannerAdvertHelper helper;
    /**
     * Pages currently fed to mBanner. showBannerAdvert clears and refills it, and onAdvertClosed
     * removes entries and rebinds the carousel with what remains.
     */
    private List<BaseBannerInfo> advertList = new ArrayList<>();

    private LinearLayout mFhLlHelpSleepMore;
    private RecyclerView mFhRvHelpSleep;
    private LinearLayout mFhLlDeepThoughtMore;
    private RecyclerView mFhRvDeepThought;
    private ImageView mFhIvWeb1;
    private ImageView mFhIvWeb2;
    private ImageView mFhIvWeb3;

    private ImageView fh_iv_breath;
    private ImageView fh_iv_muyu;

    private HomeHelpSleepAdapter mHomeHelpSleepAdapter;//助眠
    private HomeMingxiangKechengAdapter mHomeMingxiangKechengAdapter;//冥想课程

    private ImageView mMineImg;

    /**
     * Only binds views. initData and initEvent dereference these fields, so the views must be
     * bound before either of them runs.
     */
    @Override
    protected void initView(View view) {
        mMineImg=view.findViewById(R.id.mine_img);
        mFhIvBanner = view.findViewById(R.id.fh_iv_banner);
        mBanner = view.findViewById(R.id.banner);
        mFhLlHelpSleepMore = view.findViewById(R.id.fh_ll_help_sleep_more);
        mFhRvHelpSleep = view.findViewById(R.id.fh_rv_help_sleep);
        mFhLlDeepThoughtMore = view.findViewById(R.id.fh_ll_deep_thought_more);
        mFhRvDeepThought = view.findViewById(R.id.fh_rv_deep_thought);
        mFhIvWeb1 = view.findViewById(R.id.fh_iv_web_1);
        mFhIvWeb2 = view.findViewById(R.id.fh_iv_web_2);
        mFhIvWeb3 = view.findViewById(R.id.fh_iv_web_3);
        fh_iv_breath = view.findViewById(R.id.fh_iv_breath);
        fh_iv_muyu = view.findViewById(R.id.fh_iv_muyu);
    }

    @Override
    protected void initData() {
        //助眠
        mFhRvHelpSleep.setLayoutManager(new GridLayoutManager(mContext, 3));
        // The three-column grid fits the at most three items the first request keeps.
        mHomeHelpSleepAdapter = new HomeHelpSleepAdapter();
        mFhRvHelpSleep.setAdapter(mHomeHelpSleepAdapter);
        //冥想课程
        mFhRvDeepThought.setLayoutManager(new GridLayoutManager(mContext, 2));
        mHomeMingxiangKechengAdapter = new HomeMingxiangKechengAdapter();
        mFhRvDeepThought.setAdapter(mHomeMingxiangKechengAdapter);

        //获取助眠数据
        RetrofitMethod.sleepSource(288, new BaseObserver<BaseEntity<List<SleepSourceBean>>>() {
            @Override
            public void onNext(BaseEntity<List<SleepSourceBean>> t) {
                // Any failed, null or empty response leaves the adapter unchanged, so the grid
                // stays empty.
                if (t.isSuccess() && t.getData() != null && t.getData().size() != 0) {
                    List<SleepSourceBean> sleepSourceBeans = t.getData();
                    // This keeps at most three items, which match the three fixed titles and
                    // backgrounds in HomeHelpSleepAdapter. With 5 items, subList(0, 3) shows the
                    // first three; with exactly 3, or with 2, the whole list is shown.
                    mHomeHelpSleepAdapter.setNewData(sleepSourceBeans.size() >= 4 ? sleepSourceBeans.subList(0, 3) : sleepSourceBeans);
                }
            }
        });

        //获取冥想课程数据
        RetrofitMethod.sleepSource(1, new BaseObserver<BaseEntity<List<SleepSourceBean>>>() {
            @Override
            public void onNext(BaseEntity<List<SleepSourceBean>> t) {
                if (t.isSuccess() && t.getData() != null && t.getData().size() != 0) {
                    List<SleepSourceBean> mingxiangSourceBeans = t.getData();
                    // This keeps at most two cells for the two-column grid. With 4 items,
                    // subList(0, 2) keeps the first two; with 1 item, that one is shown.
                    mHomeMingxiangKechengAdapter.setNewData(mingxiangSourceBeans.size() >= 3 ? mingxiangSourceBeans.subList(0, 2) : mingxiangSourceBeans);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are handled only by BaseObserver, and the course grid keeps whatever it
                // showed before.
                super.onError(e);
            }
        });
        //正念呼吸
        fh_iv_breath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(MyBreathActivity.class);
            }
        });
        //正念木鱼
        fh_iv_muyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(MuyuActivity.class);
            }
        });

        //显示banner广告
        showBannerAdvert();
    }

    @Override
    protected void initEvent() {

        mMineImg.setOnClickListener(v->readyGo(MineActivity.class));
        //助眠更多
        mFhLlHelpSleepMore.setOnClickListener(v -> RxBus.getDefault().post("", RxBusTag.GO_HELP_SLEEP));

        //走进冥想课程
        mFhLlDeepThoughtMore.setOnClickListener(v -> RxBus.getDefault().post("", RxBusTag.GO_MINGXIANG_KECHENG));

        //网址1
        mFhIvWeb1.setOnClickListener(v -> Fhad_WebPageActivity.openActivity(mContext,
                "https://hd.yixinli.xin/cp/index.html#/detail/59?channelId=2644",
                "抑郁测试",
                "https://hd.yixinli.xin/cp",
                MyApplication.getContext().mUserModel.getLogin_type().equals("skip")));

        //网址2
        mFhIvWeb2.setOnClickListener(v -> Fhad_WebPageActivity.openActivity(mContext,
                "https://hd.yixinli.xin/cp/index.html#/detail/461?channelId=2644",
                "抑郁测试",
                "https://hd.yixinli.xin/cp",
                MyApplication.getContext().mUserModel.getLogin_type().equals("skip")));

        //网址3
        mFhIvWeb3.setOnClickListener(v -> Fhad_WebPageActivity.openActivity(mContext,
                "https://hd.yixinli.xin/cp/index.html#/detail/901?channelId=2644",
                "抑郁测试",
                "https://hd.yixinli.xin/cp",
                MyApplication.getContext().mUserModel.getLogin_type().equals("skip")));
    }

    //加载广告
    public void showBannerAdvert() {
        // The helper is created here so a later banner refresh reuses the same instance.
        if (helper == null) {
            helper = new BannerAdvertHelper();
        }
        // Only adverts configured for the "banner" location are considered.
        List<AdvertModel> advertModels = AdvertUtils.searchAdvertByLocation("banner");
        // Clearing before refilling stops repeated calls from stacking duplicate pages.
        advertList.clear();
        if (advertModels == null || advertModels.isEmpty()) {
            hideBannerCompletely();
            return;
        }
        // Reached only when adverts exist; if every advert is skipped below, the placeholder is
        // shown instead of an empty carousel.
        mFhIvBanner.setVisibility(View.GONE);
        mBanner.setVisibility(View.VISIBLE);
        for (AdvertModel model : advertModels) {
            // VIP users skip adverts of type 9. For example, with three adverts, one of them type
            // 9, a VIP sees two pages and anyone else sees three.
            if (MyUtils.isVip() && model.getAdvert_type() == 9) {
                continue;
            }
            advertList.add(new BannerImageInfo(model));
            // Each advert that is kept is passed to showAdvertRecord once per call of this method.
            AdvertUtils.showAdvertRecord(getActivity(), model);
        }
        if (advertList.isEmpty()) {
            hideBannerCompletely();
            return;
        }
        // The data must be set before the loader and click listener below are attached to the
        // pages.
        mBanner.setBannerData(R.layout.fhad_item_banner, advertList);
        mBanner.loadImage((banner, model, view, position) -> {
            if (!(model instanceof BannerImageInfo)) {
                return;
            }
            // The page data is cast back to the AdvertModel it was built from.
            AdvertModel advert = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();
            // This cast requires the root view of fhad_item_banner to be a RelativeLayout; any
            // other root throws ClassCastException.
            RelativeLayout relativeLayout = (RelativeLayout) view;
            // Passing onAdvertClosed as the close callback lets a closed page drop out of the
            // carousel.
            helper.showAdvertModelItem((AppCompatActivity) getActivity(), relativeLayout,
                    advert, this::onAdvertClosed);
        });
        mBanner.setOnItemClickListener((banner, model, view, position) -> {
            if (model instanceof BannerImageInfo) {
                AdvertModel advert = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();
                // Adverts of type 4 are not forwarded to clickAdvert when their page is tapped.
                if (advert.getAdvert_type() != 4) {
                    AdvertUtils.clickAdvert((AppCompatActivity) getActivity(), advert);
                }
            }
        });
        mBanner.startAutoPlay();
    }

    /**
     * Removes every page whose advert has the closed advert's aid. A null model or an empty aid is
     * ignored. For example, with pages A and B, closing A rebinds the carousel with B alone;
     * closing B afterwards empties the list and shows the placeholder.
     */
    private void onAdvertClosed(AdvertModel closedModel) {
        if (closedModel == null || TextUtils.isEmpty(closedModel.getAid())) {
            return;
        }
        boolean removed = advertList.removeIf(item -> {
            if (!(item instanceof BannerImageInfo)) {
                return false;
            }
            AdvertModel advert = (AdvertModel) ((BannerImageInfo) item).getXBannerUrl();
            return advert != null && closedModel.getAid().equals(advert.getAid());
        });
        // If no page matched, the carousel is left as it is and is not rebound.
        if (!removed) {
            return;
        }
        if (advertList.isEmpty()) {
            hideBannerCompletely();
        } else {
            mBanner.setBannerData(R.layout.fhad_item_banner, advertList);
        }
    }

    private void hideBannerCompletely() {
        // The null checks let this run even if the views have not been bound yet.
        if (mBanner != null) {
            mBanner.stopAutoPlay();
            mBanner.setVisibility(View.GONE);
        }
        if (mFhIvBanner != null) {
            mFhIvBanner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay restarts on every resume and is paired with the stop in onStop.
        mBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * 助眠
     */
    public class HomeHelpSleepAdapter extends BaseQuickAdapter<SleepSourceBean, BaseViewHolder> {

        public HomeHelpSleepAdapter() {
            super(R.layout.item_home_help_sleep);
        }

        @Override
        protected void convert(BaseViewHolder helper, SleepSourceBean item) {
            RelativeLayout ihs_rl_bg = helper.getView(R.id.ihs_rl_bg);
            ImageView iv_img = helper.getView(R.id.ihs_iv_img);
            TextView tv_title = helper.getView(R.id.ihs_tv_title);
            // The cover image is cropped to a circle.
            Glide.with(iv_img).load(item.getDir_img()).apply(new RequestOptions().circleCrop()).into(iv_img);
            int position = helper.getLayoutPosition();
            // The title depends on the cell's position, not on the item. Any position above 2
            // keeps whatever text the reused view already had.
            if (position == 0) {
                tv_title.setText("阿尔法脑波");
            } else if (position == 1) {
                tv_title.setText("正念呼吸");
            } else if (position == 2) {
                tv_title.setText("减压");
            }
            // Position 0 and position 1 each get their own shape, and every other position gets
            // the third shape.
            ihs_rl_bg.setBackground(position == 0 ? getResources().getDrawable(R.drawable.shape_home_bg_0_radius_29) : position == 1 ? getResources().getDrawable(R.drawable.shape_home_bg_1_radius_29) : getResources().getDrawable(R.drawable.shape_home_bg_2_radius_29));
            // A tap on a cell posts the same bus event as the section's "more" link.
            helper.getView(R.id.ihs_ll).setOnClickListener(v -> RxBus.getDefault().post("", RxBusTag.GO_HELP_SLEEP));
        }
    }

    /**
     * 冥想课程
     */
    public class HomeMingxiangKechengAdapter extends BaseQuickAdapter<SleepSourceBean, BaseViewHolder> {

        public HomeMingxiangKechengAdapter() {
            super(R.layout.item_home_mingxiang_kecheng);
        }

        @Override
        protected void convert(BaseViewHolder helper, SleepSourceBean item) {
            ImageView iv_img = helper.getView(R.id.ihmk_iv_img);
            TextView tv_title = helper.getView(R.id.ihmk_tv_title);
            // Unlike the sleep-aid grid, the image is loaded without a crop and the title comes
            // from the item.
            Glide.with(iv_img).load(item.getDir_img()).into(iv_img);
            tv_title.setText(item.getName());

            helper.getView(R.id.ihmk_ll).setOnClickListener(v -> RxBus.getDefault().post("", RxBusTag.GO_MINGXIANG_KECHENG));
        }
    }
}
