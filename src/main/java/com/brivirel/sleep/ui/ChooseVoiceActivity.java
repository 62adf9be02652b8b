/*
 * Lets the user pick sleep sounds by category, control playback and set the music volume.
 * Categories are fetched from the server; each gets a fragment, the first a nature fragment and
 * the rest a shared common fragment, and a horizontal title list switches the non-swipeable pager
 * between them. The title list, fragment list and pager all index the same category list, so a
 * title's position is also its page. The play button and the EventBus handler keep the play icon
 * in step with MusicPlayService.isPlaying, posting start or pause messages for the service side to
 * act on.
 */
package com.brivirel.sleep.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.bean.SleepSourceBean;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.custom.NoSlideViewPager;
import com.brivirel.sleep.retrofit.base.BaseObserver;
import com.brivirel.sleep.retrofit.http.RetrofitMethod;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.brivirel.sleep.service.MusicPlayService;
import com.brivirel.sleep.ui.fragment.WhiteNoiseCommonFragment;
import com.brivirel.sleep.ui.fragment.WhiteNoiseNatureFragment;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tino.library.customeview.CustomTitleBar;

/**
 *   选择声音 自然单独处理，其余分类使用同一个Fragment
 */
public class ChooseVoiceActivity extends BaseActivity {
    private CustomTitleBar mAsCtbTitle;
    private RecyclerView mFwnRvTitle;
    /**
     * 声音分类标题
     */
    private List<SleepSourceBean> mSleepSourceBeans;
    private TitleAdapter mTitleAdapter;
    /**
     * Highlighted title; compared by reference in TitleAdapter and set to the first category once
     * data loads.
     */
    private SleepSourceBean mSleepSourceBean_selected;
    /**
     * Filled in the same order as mSleepSourceBeans, so index i here is the page for category i.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();//每个Fragment代表一个title
    private NoSlideViewPager mFwnVp;
    private MyPagerAdapter mMyPagerAdapter;
    private SeekBar seekBar;
    private ImageView mAsIvPlay;
    private boolean isPlaying = false;

    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, ChooseVoiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_voice;
    }

    @Override
    protected void initView() {
        mAsCtbTitle = findViewById(R.id.as_ctb_title);
        mFwnRvTitle = findViewById(R.id.fwn_rv_title);
        mFwnVp = findViewById(R.id.fwn_vp);
        seekBar = findViewById(R.id.seek_bar);
        mAsIvPlay = findViewById(R.id.as_iv_play);
        // The seek bar's range is the music stream's own maximum and it starts at the current
        // level, so progress maps one to one onto volume steps.
        final AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(maxVolume);
        seekBar.setProgress(currentVolume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the bar's position straight to the music stream; flag 0 asks for no
                // system volume UI.
                int currentVolume = seekBar.getProgress();
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void initData() {

        // Horizontal, not reversed, so titles read left to right in category order.
        mFwnRvTitle.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mTitleAdapter = new TitleAdapter();
        mFwnRvTitle.setAdapter(mTitleAdapter);

        // The response fills every list the page uses; until it arrives, or if it is null or
        // empty, the pager has no adapter and shows no pages.
        RetrofitMethod.sleepSource(90, new BaseObserver<BaseEntity<List<SleepSourceBean>>>() {
            @Override
            public void onNext(BaseEntity<List<SleepSourceBean>> sourceEntity) {
                if (sourceEntity.getData() == null) {
                    return;
                }
                if (sourceEntity.isSuccess() && sourceEntity.getData() != null) {
                    if (sourceEntity.getData().size() == 0) {
                        return;
                    }
                    mSleepSourceBeans = sourceEntity.getData();
                    mSleepSourceBean_selected = mSleepSourceBeans.get(0);
                    for (int i = 0; i < mSleepSourceBeans.size(); i++) {
                        // Index 0 always gets the nature fragment; every later category gets the
                        // common fragment with its own bean.
                        if (i == 0) {//自然音要特殊处理
                            mFragments.add(WhiteNoiseNatureFragment.newInstance(mSleepSourceBeans.get(0)));
                        } else {
                            mFragments.add(WhiteNoiseCommonFragment.newInstance(mSleepSourceBeans.get(i)));
                        }
                    }
                    // Titles are set after the fragments are built, so each title's position
                    // already has a matching page.
                    mTitleAdapter.setNewData(sourceEntity.getData());
                    mMyPagerAdapter = new MyPagerAdapter(mContext.getSupportFragmentManager());
                    mFwnVp.setAdapter(mMyPagerAdapter);
                    // Keeps every page alive while switching: with 4 categories the limit is 3,
                    // enough to hold all pages in memory.
                    mFwnVp.setOffscreenPageLimit(mSleepSourceBeans.size() - 1);
                }
            }
        });

        // Takes the current state from the service flag so the icon is right when the page opens.
        isPlaying = MusicPlayService.isPlaying;
        mAsIvPlay.setImageResource(MusicPlayService.isPlaying ? R.mipmap.icon_stop_big : R.mipmap.icon_play_big);
    }

    @Override
    protected void initEvent() {
        mAsCtbTitle.setRightIconOnClickListener(v -> {
            finish();
        });
        mAsCtbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAsIvPlay.setOnClickListener(v -> {
            List<MediaSourceBean> source = MyUtils.getSource(mContext);
            if (source != null && source.size() != 0) {
                // The new state is read from the service flag, not the local field, so a change
                // made elsewhere is honoured; with no source chosen only a prompt is shown.
                isPlaying = !MusicPlayService.isPlaying;
                EventBusMessage eventBusMessage = new EventBusMessage(isPlaying ? MessageId.MUSIC_START : MessageId.MUSIC_PAUSE, "");
                EventBus.getDefault().post(eventBusMessage);
                mAsIvPlay.setImageResource(isPlaying ? R.mipmap.icon_stop_big : R.mipmap.icon_play_big);
            } else {
                ToastUtil.showToastShort("请选择想要播放的音频资源");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(final EventBusMessage message) {
        // A stop-pause message shows the stop icon when sources exist and the play icon when none
        // are left.
        if (message.getMessageId() == MessageId.MUSIC_STOP_PAUSE) {
            List<MediaSourceBean> source = MyUtils.getSource(this);
            if(source!=null&&source.size()!=0){
                mAsIvPlay.setImageResource(R.mipmap.icon_stop_big);
            }else{
                mAsIvPlay.setImageResource(R.mipmap.icon_play_big);
            }
        }
        // A pause message always shows the play icon.
        if (message.getMessageId() == MessageId.MUSIC_PAUSE) {
            mAsIvPlay.setImageResource(R.mipmap.icon_play_big);
        }
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * Draws the category titles and handles taps; a tap records the selection, moves the pager to
     * the same position and redraws every row so only the tapped title stays highlighted.
     */
    public class TitleAdapter extends BaseQuickAdapter<SleepSourceBean, BaseViewHolder> {

        public TitleAdapter() {
            super(R.layout.item_title);
        }

        @Override
        protected void convert(BaseViewHolder helper, SleepSourceBean sleepSourceBean) {
            TextView textView = helper.getView(R.id.it_tv_title);
            textView.setText(sleepSourceBean.getName());
            textView.setSelected(sleepSourceBean == mSleepSourceBean_selected);

            textView.setOnClickListener(v -> {
                mSleepSourceBean_selected = sleepSourceBean;
                // The layout position equals the page index because titles and fragments come from
                // the same list in the same order.
                mFwnVp.setCurrentItem(helper.getLayoutPosition());
                notifyDataSetChanged();
            });
        }

    }

    /**
     * Serves the ready-made fragments from mFragments instead of creating them, with page titles
     * taken from the category list at the same index.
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
            return mSleepSourceBeans.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
