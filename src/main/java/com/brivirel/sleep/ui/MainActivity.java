/*
 * Hosts the four main tabs in a NoSlideViewPager with a bottom bar, plus a now-playing area that
 * shows the current track's cover. initData builds the fragments in tab order and starts the
 * one-off work: an update check, the share and contact config requests, an analysis refresh event,
 * device-info gathering when the agreement and permissions are in place, and an advert for non-VIP
 * users. Every tab change goes through switchTextAndIcon, whether it comes from the bottom bar or
 * from RxBus tags. Music events from EventBus update the cover area and start a Handler loop that
 * refreshes it every 500 ms until onDestroy clears the handler.
 */
package com.brivirel.sleep.ui;

import android.Manifest;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.devices.get.common.DevicesTool;
import cn.talvilix.superpermission.SuperPermission;

import com.blankj.rxbus.RxBus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.bean.ContactModel;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.ShareModel;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.config.RxBusTag;
import com.brivirel.sleep.custom.NoSlideViewPager;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.service.MusicPlayService;
import com.brivirel.sleep.ui.fragment.AnalyseFragment;
import com.brivirel.sleep.ui.fragment.HelpSleepFragment;
import com.brivirel.sleep.ui.fragment.HomeFragment;
import com.brivirel.sleep.ui.fragment.MineFragment;
import com.brivirel.sleep.update.CheckServiceHelper;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.SPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.thl.thl_advertlibrary.dialog.AppActiveAdvertDialog;
import com.thl.thl_advertlibrary.dialog.CloseAdvertDialog;
import com.thl.thl_advertlibrary.network.Fhad_HttpMethodUtils;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private FrameLayout mFramelayout;
    private LinearLayout mAmLlBottom;
    private LinearLayout mAmLlHome;
    private ImageView mAmIvHome;
    private TextView mAmTvHome;
    private LinearLayout mAmLlHelpSleep;
    private ImageView mAmIvHelpSleep;
    private TextView mAmTvHelpSleep;
    private LinearLayout mAmLlAnalyse;
    private ImageView mAmIvAnalyse;
    private TextView mAmTvAnalyse;
    private LinearLayout mAmLlH5;
    private ImageView mAmIvH5;
    private TextView mAmTvH5;
    private LinearLayout mAmLlSleep;
    private ImageView mAmIvSleep;
    /**
     * Tab titles, read by getPageTitle at the same positions as mFragments, so both must keep four
     * entries in the same order.
     */
    private String[] mTitles = {"首页", "助眠", "分析", "我的"};
    /**
     * Filled in initData in tab order: 0 home, 1 help-sleep, 2 analyse, 3 mine. The indexes passed
     * to switchTextAndIcon and the positions in MyPagerAdapter both depend on this order.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private HomeFragment mHomeFragment;
    private MineFragment mMineFragment;
    private AnalyseFragment mAnalyseFragment;
    private HelpSleepFragment mHelpSleepFragment;
    private NoSlideViewPager mAmVp;
    private BreathActivity breathactivity;
    public static boolean isClose;
    private ImageView mAmIvSource;
    private ImageView mAmIvGif;
    private RelativeLayout mAmRlPlay;
    private CloseAdvertDialog mCloseAdvertDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

        mFramelayout = findViewById(R.id.framelayout);
        mAmLlBottom = findViewById(R.id.am_ll_bottom);
        mAmLlHome = findViewById(R.id.am_ll_home);
        mAmIvHome = findViewById(R.id.am_iv_home);
        mAmTvHome = findViewById(R.id.am_tv_home);
        mAmLlHelpSleep = findViewById(R.id.am_ll_help_sleep);
        mAmIvHelpSleep = findViewById(R.id.am_iv_help_sleep);
        mAmTvHelpSleep = findViewById(R.id.am_tv_help_sleep);
        mAmLlAnalyse = findViewById(R.id.am_ll_analyse);
        mAmIvAnalyse = findViewById(R.id.am_iv_analyse);
        mAmTvAnalyse = findViewById(R.id.am_tv_analyse);
        mAmLlH5 = findViewById(R.id.am_ll_h5);
        mAmIvH5 = findViewById(R.id.am_iv_h5);
        mAmTvH5 = findViewById(R.id.am_tv_h5);
        mAmLlSleep = findViewById(R.id.am_ll_sleep);
        mAmIvSleep = findViewById(R.id.am_iv_sleep);
        mAmVp = findViewById(R.id.am_vp);

        // Views of the now-playing area: the circle-cropped cover, the indicator image, and the
        // container that is swapped with mAmIvSleep.
        mAmIvSource = findViewById(R.id.am_iv_source);
        mAmIvGif = findViewById(R.id.am_iv_gif);
        mAmRlPlay = findViewById(R.id.am_rl_play);
    }

    @Override
    protected void initData() {
        // Starts with the sleep button shown and the player area hidden; updateUi swaps them once
        // a cover URL is known.
        mAmIvSleep.setVisibility(View.VISIBLE);
        mAmRlPlay.setVisibility(View.GONE);
        mCloseAdvertDialog = new CloseAdvertDialog(mContext);
        mHomeFragment = new HomeFragment();
        mFragments.add(mHomeFragment);
        mHelpSleepFragment = new HelpSleepFragment();
        mFragments.add(mHelpSleepFragment);
        mAnalyseFragment = new AnalyseFragment();
        mFragments.add(mAnalyseFragment);
        breathactivity = new BreathActivity();
        mMineFragment = new MineFragment();
        mFragments.add(mMineFragment);
        AdvertUtils.searchAdvertByLocation("apptab");
        // With four fragments this gives a limit of 3, so every tab page stays in memory and
        // switching tabs does not recreate a page.
        mAmVp.setOffscreenPageLimit(mFragments.size() - 1);
        mAmVp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Selects the home tab at start, so the icon and label state matches the pager.
        switchTextAndIcon(0, mAmTvHome);

        // 检查更新
        new CheckServiceHelper(mContext).start(false);
        // 获取分享信息
        RetrofitMethod.shareConfig(new BaseObserver<BaseEntity<ShareModel>>() {
            @Override
            public void onNext(BaseEntity<ShareModel> sharemodelBaseEntity) {
                // Only a successful response with non-null data is persisted via saveObject; any
                // other response is ignored.
                if (sharemodelBaseEntity.isSuccess()) {
                    if (sharemodelBaseEntity.getData() != null) {
                        sharemodelBaseEntity.getData().saveObject();
                    }
                }
            }
        });
        // 获取客服QQ号码
        RetrofitMethod.contact(new BaseObserver<BaseEntity<ContactModel>>() {
            @Override
            public void onNext(BaseEntity<ContactModel> modelBaseEntity) {
                if (modelBaseEntity.isSuccess()) {
                    ContactModel contactModel = modelBaseEntity.getData();
                    // A null or empty QQ number is skipped, so the existing qq_serve preference,
                    // if there is one, is left as it is.
                    if (!TextUtils.isEmpty(contactModel.getQq())) {
                        SPUtils.put(mContext, "qq_serve", contactModel.getQq());
                    }

                }
            }
        });

        if (MyUtils.checkIsNeedUpdateSleepData()) {
            // Posts UPDATE_ANALYSE with an empty payload when MyUtils reports that sleep data
            // needs refreshing; subscribers on the bus do the actual work.
            EventBus.getDefault().post(new EventBusMessage(MessageId.UPDATE_ANALYSE, ""));
        }
        // 已同意用户协议且权限齐全时采集设备信息
        boolean hasAgreed = (boolean) SPUtils.get(this, "user_agreement", false);
        // The preference defaults to false, so nothing is gathered until the agreement flag has
        // been stored as true.
        if (hasAgreed) {
            RxPermissions rxPermissions = new RxPermissions(this);
            // All four permissions must already be granted. isGranted only checks the current
            // state and never prompts, so a missing permission just skips the gathering.
            if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE) && rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                DevicesTool.getInstance(this).gather("YOUR_DEVICES_APP_ID");
            }
        }

        // VIP users skip the startup advert dialog.
        if (!MyUtils.isVip()) {
            showMainadDialog();
        }
        SuperPermission.init(getApplication(), "com.qiutinghe.sleep");
        Fhad_HttpMethodUtils.setAdvertFreeTime(this);
    }

    @Override
    protected void initEvent() {
        // Each tab passes its index and its own TextView, and the TextView decides which icon and
        // label get selected. The sleep button opens SleepActivity instead of switching tabs.
        mAmLlHome.setOnClickListener(view -> switchTextAndIcon(0, mAmTvHome));
        mAmLlHelpSleep.setOnClickListener(view -> switchTextAndIcon(1, mAmTvHelpSleep));
        mAmLlAnalyse.setOnClickListener(view -> switchTextAndIcon(2, mAmTvAnalyse));
        mAmLlH5.setOnClickListener(view -> switchTextAndIcon(3, mAmTvH5));
        mAmLlSleep.setOnClickListener(view -> readyGo(SleepActivity.class));
        // Both RxBus tags jump to the help-sleep tab at index 1 and ignore the payload string.
        // onDestroy unregisters these subscriptions.
        RxBus.getDefault().subscribe(this, RxBusTag.GO_HELP_SLEEP, new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {
                switchTextAndIcon(1, mAmTvHelpSleep);
            }
        });
        RxBus.getDefault().subscribe(this, RxBusTag.GO_MINGXIANG_KECHENG, new RxBus.Callback<String>() {
            @Override
            public void onEvent(String s) {
                switchTextAndIcon(1, mAmTvHelpSleep);
            }
        });
    }

    /**
     * Moves the pager to index, selects only the icon and label pair whose TextView was passed in,
     * and clears the other three pairs. Example: switchTextAndIcon(2, mAmTvAnalyse) shows page 2
     * and selects only mAmIvAnalyse and mAmTvAnalyse. The index and the TextView are never checked
     * against each other, so callers must pass a matching pair.
     */
    private void switchTextAndIcon(int index, TextView textView) {
        mAmVp.setCurrentItem(index);
        mAmIvHome.setSelected(mAmTvHome.equals(textView));
        mAmIvHelpSleep.setSelected(mAmTvHelpSleep.equals(textView));
        mAmIvAnalyse.setSelected(mAmTvAnalyse.equals(textView));
        mAmIvH5.setSelected(mAmTvH5.equals(textView));
        mAmTvHome.setSelected(mAmTvHome.equals(textView));
        mAmTvHelpSleep.setSelected(mAmTvHelpSleep.equals(textView));
        mAmTvAnalyse.setSelected(mAmTvAnalyse.equals(textView));
        mAmTvH5.setSelected(mAmTvH5.equals(textView));
    }

    /**
     * Serves fragments straight from mFragments, so each position always gets the same instance
     * built in initData rather than a new one.
     */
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
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity outright with finish().
        finish();
    }

    @Override
    protected boolean registerEventBus() {
        // Returning true opts this activity into EventBus delivery, which the event method below
        // needs.
        return true;
    }

    /**
     * EventBus 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage message) {

        // All three branches set the cover through updateUi and send message 1 to the handler.
        // They differ in where the URL comes from and in how the indicator is set.
        Integer resourceId = R.drawable.playing;
        if (message.getMessageId() == MessageId.MUSIC_IMG) {
            // MUSIC_IMG carries the new cover URL as its payload, and updateUi also stores it
            // under media_player_img.
            String url = (String) message.getObject();
            updateUi(url);
            Glide.with(mAmIvGif).load(resourceId).into(mAmIvGif);
            mHandler.sendEmptyMessage(1);
        }
        if (message.getMessageId() == MessageId.MUSIC_START) {
            // START and PAUSE carry no URL and reuse the last cover saved under media_player_img.
            // An empty value falls through to updateUi, which then shows the sleep button instead.
            String url = (String) SPUtils.get(mContext, "media_player_img", "");
            updateUi(url);
            Glide.with(mAmIvGif).load(resourceId).into(mAmIvGif);
            mHandler.sendEmptyMessage(1);
        }

        if (message.getMessageId() == MessageId.MUSIC_PAUSE) {
            String url = (String) SPUtils.get(mContext, "media_player_img", "");
            updateUi(url);
            // On pause, the indicator is set directly as a resource instead of being loaded
            // through Glide.
            mAmIvGif.setImageResource(resourceId);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * A null or empty URL shows the sleep button and hides the player. Any other URL shows the
     * player, stores the URL for later START and PAUSE events and for the refresh loop, and loads
     * it circle-cropped into mAmIvSource.
     */
    private void updateUi(String url) {
        if (TextUtils.isEmpty(url)) {
            mAmIvSleep.setVisibility(View.VISIBLE);
            mAmRlPlay.setVisibility(View.GONE);
        } else {
            mAmIvSleep.setVisibility(View.GONE);
            mAmRlPlay.setVisibility(View.VISIBLE);
            SPUtils.put(mContext, "media_player_img", url);
            RequestOptions requestOption = new RequestOptions().circleCrop();
            Glide.with(mAmIvSource).load(url).apply(requestOption).into(mAmIvSource);
        }
    }

    /**
     * Message 1 drives a self-repeating refresh. Each one schedules a runnable 500 ms later that
     * reloads the stored cover while MusicPlayService.isPlaying is true, or else resets the
     * indicator, and then sends message 1 again. The chain ends only when onDestroy removes all
     * callbacks and messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MusicPlayService.isPlaying) {
                                String url = (String) SPUtils.get(mContext, "media_player_img", "");
                                if (!TextUtils.isEmpty(url)) {
                                    // Exceptions from the Glide load are caught here, so the
                                    // resend at the end of run still happens and the loop keeps
                                    // going.
                                    try {
                                        RequestOptions requestOption = new RequestOptions().circleCrop();
                                        Glide.with(mAmIvSource).load(url).apply(requestOption).into(mAmIvSource);
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                mAmIvGif.setImageResource(R.drawable.playing);
                            }
                            mHandler.sendEmptyMessage(1);
                        }
                    }, 500);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // 同时移除已投递的刷新任务，否则轮询会继续
            mHandler.removeCallbacksAndMessages(null);
        }
        // Drops the two RxBus subscriptions made in initEvent.
        RxBus.getDefault().unregister(this);

    }

    private AppActiveAdvertDialog advertDialog;

    /**
     * Re-shows the cached dialog if one was already built. Otherwise it looks up the first advert
     * for mainadmulti and, if one exists, creates the dialog, keeps it and shows it. With no
     * advert nothing is shown, and the next call searches again.
     */
    private void showMainadDialog() {
        if (advertDialog != null) {
            advertDialog.show();
            return;
        }
        AdvertModel advertModel = AdvertUtils.searchFirstAdvertByLocation("mainadmulti");
        if (advertModel != null) {
            advertDialog = new AppActiveAdvertDialog(this, advertModel);
            advertDialog.show();
        }
    }
}
