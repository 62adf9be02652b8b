/*
 * Runs a timed breathing session: a short countdown, then a breathing timer whose length comes
 * from the saved play_time preference, after which the session is recorded and the page closes.
 * The countdown's finish callback starts music over EventBus, swaps the countdown panel for the
 * breathing panel and creates the breathing timer, whose own finish callback ends the session. The
 * isStart flag is shared by the back arrow, the end button and the system back key, so until the
 * breathing timer completes the page can only be left through the confirm dialog.
 */
package com.brivirel.sleep.ui;

import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class BreathInfoActivity extends BaseActivity {
    /**
     * Session length in seconds; initData replaces it with the stored value, which falls back to
     * 60.
     */
    private int choseTime = 60;
    /**
     * Overwritten when the countdown ends, so the saved duration covers only the breathing phase
     * and not the countdown.
     */
    private long startTime = System.currentTimeMillis();
    private CustomTitleBar2 mAcCtbTitle;
    private TextView countTv;
    private RelativeLayout countdownRl;
    private RelativeLayout breathRl;
    private TextView breathTv;
    private TextView breathEndTv;
    private ImageView rootImg;
    private TextView chooseVoiceTv;
    private Vibrator vibrator;
    private RelativeLayout rootRl;
    private MyCountTimer myCountTimer;
    private MyBreathCountTimer myBreathCountTimer;
    private BreathBean breathBean;
    /**
     * True while the session runs; only the breathing timer's finish callback clears it.
     */
    boolean isStart = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_breath;
    }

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
        // The back arrow stays hidden until the breathing timer finishes and shows it again.
        mAcCtbTitle.setLeftIconShow(false);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        choseTime = (int) SPUtils.get(this, "play_time", 1 * 60);
        myCountTimer = new MyCountTimer(MyCountTimer.TIME_COUNT, 1000, countTv, "3", new MyCountTimer.BreathListener() {
            @Override
            public void onFinish(boolean isFinished) {
                List<MediaSourceBean> sources = MyUtils.getSource(BreathInfoActivity.this);
                // Music is started only when a source list exists and nothing is already playing,
                // so a running track is not restarted.
                if (sources != null && sources.size() != 0) {
                    if (!MusicPlayService.isPlaying) {
                        EventBusMessage message = new EventBusMessage(MessageId.MUSIC_START, "");
                        EventBus.getDefault().post(message);
                    }
                }
                countdownRl.setVisibility(View.GONE);
                breathRl.setVisibility(View.VISIBLE);
                startTime = System.currentTimeMillis();
                // The stored seconds are turned into milliseconds here: a stored 300 gives a
                // 300000 ms breathing timer.
                myBreathCountTimer = new MyBreathCountTimer(choseTime * 1000, 20000, breathTv, "3", rootImg, BreathInfoActivity.this, vibrator, new MyBreathCountTimer.BreathListener() {
                    @Override
                    public void onFinish(boolean isFinished) {
                        isStart = false;
                        mAcCtbTitle.setLeftIconShow(true);
                        // Natural completion goes through the same save path as ending early,
                        // which also closes the page.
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
        mAcCtbTitle.setLeftIconOnClickListener(view -> {
            // Ignored while the session runs, so leaving early always goes through handleExit.
            if (!isStart) {
                finish();
            }
        });
        breathEndTv.setOnClickListener(v -> {
            handleExit();
        });
    }

    private void handleExit() {
        // While running, the dialog's confirm button has no listener and only dismisses it, so
        // training continues; the end button saves and closes.
        if (isStart) {
            MyDialog.newInstance("是否结束呼吸训练？", 0, "时间过短无法有效释放压力哦")
                    .setOutCancel(true)
                    .setConfirm("继续训练", null)
                    .setCancel("结束", new OnDialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveBreathData();
                        }
                    })
                    .show(getSupportFragmentManager());
        } else {
            finish();
        }
    }


    /**
     * 保存呼吸训练数据（不足一分钟不保存）并关闭页面
     */
    private void saveBreathData() {
        // Music is paused on every exit through this method, whether or not a record is saved.
        EventBusMessage message = new EventBusMessage(MessageId.MUSIC_PAUSE, "");
        EventBus.getDefault().post(message);
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        // Sessions under one minute are dropped: ending after 45 s gives 45000 ms, fails this
        // check, and the page closes with no record and no toast.
        if (duration >= 60000) {
            breathBean = new BreathBean(startTime, endTime, duration, DateUtils.getCurFormatDate());
            BreathBean.saveBreathBean(breathBean);
            Toast.makeText(mContext, "呼吸训练完成", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops vibration and both timers so nothing keeps running once the page is gone.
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
        // The default back handling is never called; back follows the end button's path and falls
        // back to a plain finish if that throws.
        try {
            handleExit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
