/*
 * Runs one timed breathing session: a short MyCountTimer countdown, then a MyBreathCountTimer
 * lasting the saved "play_time" seconds. When the countdown ends, saved music is resumed with a
 * MUSIC_START message if the service is not already playing. When the session ends or the user
 * quits, saveBreathData posts MUSIC_PAUSE, records sessions of at least a minute and closes the
 * screen. isStart gates leaving: while it is true, back and the end button ask for confirmation
 * and the title back icon stays hidden.
 */
package com.brivirel.sleep.ui;

import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.bean.BreathBean;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.custom.MyBreathCountTimer;
import com.brivirel.sleep.custom.MyCountTimer;
import com.brivirel.sleep.dialog.MyDialog;
import com.brivirel.sleep.dialog.OnDialogClickListener;
import com.brivirel.sleep.service.MusicPlayService;
import com.brivirel.sleep.util.DateUtils;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.SPUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tino.library.customeview.CustomTitleBar2;

public class BreathActivity extends BaseActivity {
    private RelativeLayout rootRl;
    private ImageView rootImg;
    private CustomTitleBar2 mAcCtbTitle;
    private TextView countTv;
    private RelativeLayout countdownRl;
    private RelativeLayout breathRl;
    private TextView breathTv;
    private TextView breathEndTv;
    private TextView chooseVoiceTv;
    private MyCountTimer myCountTimer;
    private MyBreathCountTimer myBreathCountTimer;
    private Vibrator vibrator;
    private int choseTime = 60;//单位秒
    private BreathBean breathBean;
    /**
     * Reset when breathing starts, so the countdown seconds are not counted in the session
     * duration.
     */
    private long startTime = System.currentTimeMillis();
    boolean isStart = true;

    @Override
    protected void initView() {
        rootRl = findViewById(R.id.rl_root);
        rootImg = findViewById(R.id.img_root);
        mAcCtbTitle = findViewById(R.id.ac_ctb_title);
        countTv = findViewById(R.id.count_button);
        countdownRl = findViewById(R.id.rl_countdown);
        breathRl = findViewById(R.id.rl_breath);
        breathTv = findViewById(R.id.tv_breath);
        breathEndTv = findViewById(R.id.tv_breath_end);
        chooseVoiceTv = findViewById(R.id.tv_choose_voice);


    }

    @Override
    protected void initData() {
        mAcCtbTitle.setLeftIconShow(false);
        // 震动
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The cast needs the stored value to be an Integer; a value of 60 gives 60 * 1000 = 60000
        // ms for the breathing timer below.
        choseTime = (Integer) SPUtils.get(this, "play_time", 60);

        myCountTimer = new MyCountTimer(MyCountTimer.TIME_COUNT, 1000, countTv, "3", new MyCountTimer.BreathListener() {
            @Override
            public void onFinish(boolean isFinish) {
                List<MediaSourceBean> mediaSourceBeans = MyUtils.getSource(BreathActivity.this);
                // Music is resumed only when sources were saved and the service's static flag says
                // nothing is playing, so a session already playing is not restarted.
                if (mediaSourceBeans != null && mediaSourceBeans.size() != 0 && !MusicPlayService.isPlaying) {
                    EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_START, ""));
                }
                countdownRl.setVisibility(View.GONE);
                breathRl.setVisibility(View.VISIBLE);
                startTime = System.currentTimeMillis();
                myBreathCountTimer = new MyBreathCountTimer(choseTime * 1000, 19000, breathTv, "3", rootImg, BreathActivity.this, vibrator, new MyBreathCountTimer.BreathListener() {
                    @Override
                    public void onFinish(boolean isFinish) {
                        // Once the session is complete, leaving needs no confirmation and the back
                        // icon is shown again.
                        isStart = false;
                        mAcCtbTitle.setLeftIconShow(true);
                        saveBreathData();
                    }
                });
                myBreathCountTimer.start();
            }
        });
        myCountTimer.start();
    }

    @Override
    protected void initEvent() {
        mAcCtbTitle.setLeftIconOnClickListener(v -> {
            // Icon clicks are ignored until the session has finished.
            if (!isStart) finish();
        });
        breathEndTv.setOnClickListener(v -> {
            handleExit();
        });
        chooseVoiceTv.setOnClickListener(v -> {
            readyGo(ChooseVoiceActivity.class);
        });
    }

    private void handleExit() {
        // A mid-session exit asks first; only the listener on the 结束 button ends the session,
        // through saveBreathData.
        if (isStart) {
            String title = "是否结束呼吸训练？";
            String msg = "时间过短无法有效释放压力哦";
            int imageId = 0;
            MyDialog.newInstance(title, imageId, msg)
                    .setOutCancel(true)
                    .setConfirm("继续训练", null)
                    .setCancel("结束", new OnDialogClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveBreathData();

                        }
                    }).show(getSupportFragmentManager());
        } else {
            finish();
        }
    }

    private void saveBreathData() {
        // In the service this pauses single-source music or stops multi-source music.
        EventBus.getDefault().post(new EventBusMessage(MessageId.MUSIC_PAUSE, ""));
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds. Sessions shorter than 60 s are discarded, and the activity
        // finishes either way.
        long duration = endTime - startTime;
        // For example, 45000 ms fails the check and nothing is saved, while exactly 60000 ms is
        // saved.
        if (duration >= 60 * 1000) {
            breathBean = new BreathBean(startTime, endTime, duration, DateUtils.getCurFormatDate());
            BreathBean.saveBreathBean(breathBean);
            finish();
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_breath;
    }

    @Override
    protected void onDestroy() {
        // Vibration and both timers are cancelled so none of them keeps running or calls back
        // after the screen is gone.
        super.onDestroy();
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (myBreathCountTimer != null) {
            myBreathCountTimer.cancle();
            myBreathCountTimer = null;
        }
        if (myCountTimer != null) {
            myCountTimer.cancel();
            myCountTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the end button; if that throws, the screen
        // closes anyway.
        try {
            handleExit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }
}
