/*
 * Runs a timed sleep session screen. The user picks a countdown length, starts a session that can
 * start audio and counts down once per second through the handler, and ends the session to store a
 * SleepAnalyseBean record. The click listeners and the handler's tick share isStart, isPlaying,
 * playTime, startTime and mSleepAnalyseBean. Starting saves a record holding only its start time.
 * Ending either deletes that record, for sessions under ten minutes, or fills in end time, score
 * and date. Playback is driven only through EventBus MUSIC_START and MUSIC_PAUSE messages, and the
 * chosen length is kept under the "play_time" preference.
 */
package com.brivirel.sleep.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.rxbus.RxBus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.bean.SleepAnalyseBean;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.config.RxBusTag;
import com.brivirel.sleep.custom.DialogManager;
import com.brivirel.sleep.dialog.DeleteDialog;
import com.brivirel.sleep.dialog.FileHelper;
import com.brivirel.sleep.service.MusicPlayService;
import com.brivirel.sleep.util.ExecutionTracker;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.SPUtils;
import com.brivirel.sleep.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SleepActivity extends BaseActivity {

    private ImageView mAsIvBack;
    TextView mAsTvTime;
    private Button mAsTvSleepStartOrEnd;
    private ImageView mAsIvImg;
    private TextView mAsTvSourceTitle;
    private ImageView mAsIvEnd;
    private RelativeLayout mAsRlStart;
    private ImageView mAsIvChoseTime;
    private ImageView mAsIvPlay;
    private ImageView mAsIvChoseMusic;

    /**
     * Remaining countdown in seconds. It starts from "play_time", whose default is 30 * 60 = 1800
     * (30 minutes), and each tick lowers it by one. Because the tick reads this field, a new value
     * set during a session changes the running countdown at once.
     */
    int playTime = 0;
    /**
     * Wall-clock milliseconds at which the current session started. The end branch subtracts it
     * from the end time to get the session length.
     */
    private long startTime = 0;

    /**
     * Local record of whether playback was last told to run. It is seeded from
     * MusicPlayService.isPlaying in initData and flipped each time this screen posts MUSIC_START
     * or MUSIC_PAUSE.
     */
    private boolean isPlaying = false;

    /**
     * True while a session runs. It gates the back arrow and back key, the decrement in the tick,
     * and which half of the start/end toggle runs.
     */
    boolean isStart = false;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Message
     * 1 posts one runnable a second later. That runnable sends message 1 again only while counting
     * down above zero, which keeps a one-tick-per-second chain alive.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each tick is one second. For example, playTime 1800 reaches 0 after 1800
                    // ticks, about 30 minutes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: with playTime at 2, one tick makes it 1, shows it and sends
                            // message 1. The next tick makes it 0 and takes the stop path.
                            if (isStart) {
                                playTime = playTime - 1;

                                // At zero no message is resent, so the chain stops while isStart
                                // stays true. The session still runs until the user ends it, and
                                // only playback and the display are reset.
                                if (playTime == 0) {

                                    List<MediaSourceBean> mediaSourceBeans = MyUtils.getSource(mContext);

                                    // MUSIC_PAUSE is posted only when sources exist, but isPlaying
                                    // and the icon are reset either way.
                                    if (null != mediaSourceBeans && mediaSourceBeans.size() != 0) {

                                        EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_PAUSE, ""));
                                    }
                                    isPlaying = false;
                                    mAsIvPlay.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_icon_stop));
                                    mAsTvTime.setText("00:00");
                                } else {
                                    mAsTvTime.setText(MyUtils.getTimeBySecond(playTime));
                                    mHandler.sendEmptyMessage(1);
                                }
                            } else {
                                // Reached when a tick fires after the session ended. The display
                                // returns to the saved length and playback is paused if sources
                                // exist.
                                playTime = (int) SPUtils.get(mContext, "play_time", 30 * 60);
                                mAsTvTime.setText(MyUtils.getTimeBySecond(playTime));

                                List<MediaSourceBean> mediaSourceBeans = MyUtils.getSource(mContext);

                                if (null != mediaSourceBeans && mediaSourceBeans.size() != 0) {

                                    EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_PAUSE, ""));

                                    isPlaying = false;
                                    mAsIvPlay.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_icon_stop));
                                }
                            }
                        }
                    }, 1000);

                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected boolean isBlackStatusBarTextView() {
        return false;
    }

    @Override
    protected void initView() {

        mAsIvBack = findViewById(R.id.as_iv_back);
        mAsTvTime = findViewById(R.id.as_tv_time);
        mAsTvSleepStartOrEnd = findViewById(R.id.as_tv_sleep_start_or_end);
        mAsIvImg = findViewById(R.id.as_iv_img);
        mAsTvSourceTitle = findViewById(R.id.as_tv_source_title);
        mAsIvEnd = findViewById(R.id.as_iv_end);
        mAsRlStart = findViewById(R.id.as_rl_start);
        mAsIvChoseTime = findViewById(R.id.as_iv_chose_time);
        mAsIvPlay = findViewById(R.id.as_iv_play);
        mAsIvChoseMusic = findViewById(R.id.as_iv_chose_music);

    }

    /**
     * Null until the first session start in this activity. Each start replaces it with a newly
     * saved record.
     */
    private SleepAnalyseBean mSleepAnalyseBean;

    @Override
    protected void initData() {

        // The same mapping is used on every update: sleep_icon_play while playing, sleep_icon_stop
        // otherwise.
        isPlaying = MusicPlayService.isPlaying;
        mAsIvPlay.setImageDrawable(isPlaying ? getResources().getDrawable(R.mipmap.sleep_icon_play) : getResources().getDrawable(R.mipmap.sleep_icon_stop));

        playTime = (int) SPUtils.get(mContext, "play_time", 30 * 60);

        mAsTvTime.setText(MyUtils.getTimeBySecond(playTime));


        // With the empty default no image is requested, so the view keeps whatever the layout
        // gives it.
        String img = (String) SPUtils.get(mContext, "media_player_img", "");

        if (!TextUtils.isEmpty(img)) {
            Glide.with(mAsIvImg)
                 .load(img)
                 .apply(new RequestOptions().circleCrop())
                 .into(mAsIvImg);
        }
        // A TextView must be selected for marquee scrolling. Whether the title actually scrolls
        // depends on its ellipsize setting in the layout.
        mAsTvSourceTitle.setSelected(true);

        String sourceJson = (String) SPUtils.get(this, "media_player_source", "");
        if (!TextUtils.isEmpty(sourceJson)) {
            // The TypeToken gives Gson the generic list type, so elements are built as
            // MediaSourceBean objects.
            List<MediaSourceBean> mMediaSourceBeans = new Gson().fromJson(sourceJson, new TypeToken<List<MediaSourceBean>>() {
            }.getType());

            if (null != mMediaSourceBeans && mMediaSourceBeans.size() > 0) {
                String title = "";

                // The separator is skipped after the last index. For example, names A, B and C
                // give "A | B | C", and a single name gives just that name.
                for (int i = 0; i < mMediaSourceBeans.size(); i++) {
                    title += mMediaSourceBeans.get(i).getSourceName();
                    if (i != mMediaSourceBeans.size() - 1) {
                        title += " | ";
                    }
                }

                // An empty joined title leaves the layout's text in place.
                if (!TextUtils.isEmpty(title)) {
                    mAsTvSourceTitle.setText(title);
                }
            }
        }
    }

    @Override
    protected void initEvent() {

        // Closes the screen only when no session runs. The arrow is also made INVISIBLE during a
        // session.
        mAsIvBack.setOnClickListener(view -> {
            if (!isStart) {
                finish();
            }
        });

        // Three paths run the same toggle body. First, isExecutedTwice is false and the user is
        // VIP or a session runs: toggle at once. Second, isExecutedTwice is false and a non-VIP
        // user is idle: toggle from the dialog's onSuccess. Third, isExecutedTwice is true: as the
        // comment further down describes. Any change to starting or ending a session has to be
        // made in all three copies.
        mAsTvSleepStartOrEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ExecutionTracker.isExecutedTwice(mContext)) {
                    if (MyUtils.isVip() || isStart){//会员，或正在睡眠时，直接切换
                        // isStart is flipped first, and every visibility and label below is
                        // derived from the new value. INVISIBLE keeps the back arrow's layout
                        // space, while GONE frees the space of the start row and end image.
                        isStart = !isStart;

                        mAsRlStart.setVisibility(isStart ? View.GONE : View.VISIBLE);
                        mAsIvEnd.setVisibility(isStart ? View.VISIBLE : View.GONE);
                        mAsIvBack.setVisibility(isStart ? View.INVISIBLE : View.VISIBLE);
                        mAsTvSleepStartOrEnd.setText(isStart ? "结束睡眠" : "开始睡眠");

                        /**---------------------开始----------------**/
                        if (isStart) {

                            // A nonzero leftover is reused, so the new session counts down from
                            // the remaining seconds. Only a countdown that reached zero reloads
                            // the saved length.
                            if (playTime == 0) {
                                playTime = (int) SPUtils.get(mContext, "play_time", 30 * 60);
                            }
                            startTime = System.currentTimeMillis();

                            // MUSIC_START starts playback. It is sent only when sources exist, so with
                            // no sources the session runs silently but still counts down.
                            if (!isPlaying) {

                                List<MediaSourceBean> mediaSourceBeans = MyUtils.getSource(mContext);

                                if (null != mediaSourceBeans && mediaSourceBeans.size() != 0) {
                                    isPlaying = true;
                                    EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_START, ""));
                                }
                            }

                            // Drops a tick still pending from a session ended within the last
                            // second, then starts the tick chain. The first decrement happens one
                            // second later.
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.sendEmptyMessage(1);


                            // The record is stored at start with only its start time set. The end
                            // branch later either deletes it or completes it.
                            mSleepAnalyseBean = new SleepAnalyseBean();
                            mSleepAnalyseBean.setStartTime(startTime);

                            mSleepAnalyseBean.save();

                            /**------------------结束-----------------**/
                        } else {

                            // Removes only a queued message 1. A runnable already posted by the
                            // handler still runs and, seeing isStart false, takes the reset
                            // branch.
                            mHandler.removeMessages(1);

                            long endTime = System.currentTimeMillis();

                            // Example: a start at 1,000,000 ms and an end at 1,300,000 ms give
                            // 300,000 ms, which is below the threshold, so the record is deleted.
                            long time = endTime - startTime;

                            Log.d(TAG, "aaaaaa time = " + time);

                            // The threshold is 10 * 60 * 1000 = 600000 ms, which is 10 minutes.
                            // Shorter sessions discard the saved record and produce no report, and
                            // the early return also skips UPDATE_ANALYSE.
                            if (time < 10 * 60 * 1000l) {
                                ToastUtil.showToastCenterLong("时间过短无法生成报告哦", 4);
                                mSleepAnalyseBean.delete();
                                return;
                            }

                            // This toast is shown before the data checks below, so it appears even
                            // when no record gets updated.
                            ToastUtil.showToastCenterLong("请在分析中查看睡眠报告", 3);


                            if (null != mSleepAnalyseBean) {

                                // The completed fields are written with update using the id of the
                                // first entry MyUtils.getSleepData returns. Which entry comes
                                // first is decided there.
                                List<SleepAnalyseBean> sleepAnalyseBeans = MyUtils.getSleepData();

                                if (null != sleepAnalyseBeans && sleepAnalyseBeans.size() != 0) {
                                    SleepAnalyseBean bean = sleepAnalyseBeans.get(0);
                                    mSleepAnalyseBean.setEndTime(endTime);
                                    // Score comes from start and end times, while the sleepData
                                    // date comes from the start time alone.
                                    mSleepAnalyseBean.setScore(MyUtils.getScore(mSleepAnalyseBean.getStartTime(), mSleepAnalyseBean.getEndTime()));
                                    mSleepAnalyseBean.setSleepData(MyUtils.getYMD(mSleepAnalyseBean.getStartTime()));
                                    mSleepAnalyseBean.update(bean.getId());
                                    // UPDATE_ANALYSE is posted only after the record is completed, so
                                    // listeners see the finished entry.
                                    EventBus.getDefault().post(new EventBusMessage(MessageId.UPDATE_ANALYSE, ""));
                                }
                            }


                        }
                    }else {
                        // Nothing is toggled unless the dialog calls onSuccess. Its body repeats
                        // the direct toggle path.
                        new DeleteDialog(mContext).setListener(new FileHelper.OnFileHelperListener() {
                            @Override
                            public void onSuccess() {
                                isStart = !isStart;

                                mAsRlStart.setVisibility(isStart ? View.GONE : View.VISIBLE);
                                mAsIvEnd.setVisibility(isStart ? View.VISIBLE : View.GONE);
                                mAsIvBack.setVisibility(isStart ? View.INVISIBLE : View.VISIBLE);
                                mAsTvSleepStartOrEnd.setText(isStart ? "结束睡眠" : "开始睡眠");

                                /**---------------------开始----------------**/
                                if (isStart) {

                                    if (playTime == 0) {
                                        playTime = (int) SPUtils.get(mContext, "play_time", 30 * 60);
                                    }
                                    startTime = System.currentTimeMillis();

                                    if (!isPlaying) {

                                        List<MediaSourceBean> mediaSourceBeans = MyUtils.getSource(mContext);

                                        if (null != mediaSourceBeans && mediaSourceBeans.size() != 0) {
                                            isPlaying = true;
                                            EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_START, ""));
                                        }
                                    }

                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.sendEmptyMessage(1);


                                    mSleepAnalyseBean = new SleepAnalyseBean();
                                    mSleepAnalyseBean.setStartTime(startTime);

                                    mSleepAnalyseBean.save();

                                    /**------------------结束-----------------**/
                                } else {

                                    mHandler.removeMessages(1);

                                    long endTime = System.currentTimeMillis();

                                    long time = endTime - startTime;

                                    Log.d(TAG, "aaaaaa time = " + time);

                                    // 10 * 60 * 1000 is 600,000 ms, computed in int, which holds
                                    // it without overflow.
                                    if (time < 10 * 60 * 1000) {
                                        ToastUtil.showToastCenterLong("时间过短无法生成报告哦", 4);
                                        mSleepAnalyseBean.delete();
                                        return;
                                    }

                                    ToastUtil.showToastCenterLong("请在分析中查看睡眠报告", 3);


                                    if (null != mSleepAnalyseBean) {

                                        List<SleepAnalyseBean> sleepAnalyseBeans = MyUtils.getSleepData();

                                        if (null != sleepAnalyseBeans && sleepAnalyseBeans.size() != 0) {
                                            SleepAnalyseBean bean = sleepAnalyseBeans.get(0);
                                            mSleepAnalyseBean.setEndTime(endTime);
                                            mSleepAnalyseBean.setScore(MyUtils.getScore(mSleepAnalyseBean.getStartTime(), mSleepAnalyseBean.getEndTime()));
                                            mSleepAnalyseBean.setSleepData(MyUtils.getYMD(mSleepAnalyseBean.getStartTime()));
                                            mSleepAnalyseBean.update(bean.getId());
                                            EventBus.getDefault().post(new EventBusMessage(MessageId.UPDATE_ANALYSE, ""));
                                        }
                                    }


                                }
                            }
                        }).show();
                    }
                }else {
                    // Taken when ExecutionTracker.isExecutedTwice returns true. Past the trial, a
                    // non-VIP start goes to VipActivity; ending a session and VIP users toggle.
                    if (!MyUtils.isVip() && !isStart) {
                        // Returning here skips the toggle, so isStart stays false and no record is
                        // made.
                        readyGo(VipActivity.class);
                        return;
                    }
                    isStart = !isStart;

                    mAsRlStart.setVisibility(isStart ? View.GONE : View.VISIBLE);
                    mAsIvEnd.setVisibility(isStart ? View.VISIBLE : View.GONE);
                    mAsIvBack.setVisibility(isStart ? View.INVISIBLE : View.VISIBLE);
                    mAsTvSleepStartOrEnd.setText(isStart ? "结束睡眠" : "开始睡眠");

                    /**---------------------开始----------------**/
                    if (isStart) {

                        if (playTime == 0) {
                            playTime = (int) SPUtils.get(mContext, "play_time", 30 * 60);
                        }
                        startTime = System.currentTimeMillis();

                        if (!isPlaying) {

                            List<MediaSourceBean> mediaSourceBeans = MyUtils.getSource(mContext);

                            if (null != mediaSourceBeans && mediaSourceBeans.size() != 0) {
                                isPlaying = true;
                                EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_START, ""));
                            }
                        }

                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.sendEmptyMessage(1);


                        mSleepAnalyseBean = new SleepAnalyseBean();
                        mSleepAnalyseBean.setStartTime(startTime);

                        mSleepAnalyseBean.save();

                        /**------------------结束-----------------**/
                    } else {

                        mHandler.removeMessages(1);

                        long endTime = System.currentTimeMillis();

                        long time = endTime - startTime;

                        Log.d(TAG, "aaaaaa time = " + time);

                        if (time < 10 * 60 * 1000) {
                            ToastUtil.showToastCenterLong("时间过短无法生成报告哦", 4);
                            mSleepAnalyseBean.delete();
                            return;
                        }

                        ToastUtil.showToastCenterLong("请在分析中查看睡眠报告", 3);


                        if (null != mSleepAnalyseBean) {

                            List<SleepAnalyseBean> sleepAnalyseBeans = MyUtils.getSleepData();

                            if (null != sleepAnalyseBeans && sleepAnalyseBeans.size() != 0) {
                                SleepAnalyseBean bean = sleepAnalyseBeans.get(0);
                                mSleepAnalyseBean.setEndTime(endTime);
                                mSleepAnalyseBean.setScore(MyUtils.getScore(mSleepAnalyseBean.getStartTime(), mSleepAnalyseBean.getEndTime()));
                                mSleepAnalyseBean.setSleepData(MyUtils.getYMD(mSleepAnalyseBean.getStartTime()));
                                mSleepAnalyseBean.update(bean.getId());
                                EventBus.getDefault().post(new EventBusMessage(MessageId.UPDATE_ANALYSE, ""));
                            }
                        }


                    }
                }
            }
        });

        mAsIvChoseTime.setOnClickListener(view -> {
            DialogManager.showChoseTimeDialog(mContext, new DialogManager.OnDialogListener() {
                @Override
                public void clickFirm(Object value) {

                    // The dialog value is in minutes. For example, 45 becomes 2700 seconds, which
                    // is shown and saved under "play_time".
                    playTime = (int) value * 60;


                    mAsTvTime.setText(MyUtils.getTimeBySecond(playTime));

                    SPUtils.put(mContext, "play_time", playTime);

                }

                @Override
                public void clickCancel(Object value) {

                }
            });
        });

        mAsIvPlay.setOnClickListener(view -> {
            // Works with or without a session. Without sources, the state, message and icon are
            // all left unchanged and only a toast is shown.
            List<MediaSourceBean> mediaSourceBeans = MyUtils.getSource(mContext);

            if (null != mediaSourceBeans && mediaSourceBeans.size() != 0) {
                isPlaying = !isPlaying;
                // The message and the icon both follow the flipped flag, so they stay in step with
                // it.
                EventBus.getDefault().post(new EventBusMessage(isPlaying ? MessageId.MUSIC_START : MessageId.MUSIC_PAUSE, ""));


                mAsIvPlay.setImageDrawable(isPlaying ? getResources().getDrawable(R.mipmap.sleep_icon_play) : getResources().getDrawable(R.mipmap.sleep_icon_stop));

            } else {
                ToastUtil.showToastShort("请选择想要播放的音频资源");
            }
        });

        mAsIvChoseMusic.setOnClickListener(view -> {
            // Posts the GO_HELP_SLEEP tag with an empty payload and closes the screen. Unlike the
            // back arrow and back key, this closes it even while a session runs.
            RxBus.getDefault().post("", RxBusTag.GO_HELP_SLEEP);
            finish();
        });


    }

    @Override
    public void onBackPressed() {
        if (!isStart) {
            super.onBackPressed();
        }
    }

    /**
     * Log tag for the session-length debug lines.
     */
    private String TAG = SleepActivity.class.getName();
}
