/*
 * Lets the user pick a breathing session of 1 to 15 minutes on a wheel, shows a breath count
 * derived from it, and opens the breathing screen once several checks pass. The start button's
 * handler reads the chosen minutes and the isStartTask flag. That flag is set only by TASK_STATUS
 * event bus messages. When the session may start, the length is stored in seconds under
 * "play_time" in the same step that opens BreathActivity, and users who are not VIP are routed
 * through a confirmation dialog or the VIP screen.
 */
package com.brivirel.sleep.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.dialog.DeleteDialog;
import com.brivirel.sleep.dialog.FileHelper;
import com.brivirel.sleep.dialog.MyBreathDialog;
import com.brivirel.sleep.util.ExecutionTracker;
import com.brivirel.sleep.util.MyUtils;
import com.brivirel.sleep.util.SPUtils;
import com.brivirel.sleep.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyBreathActivity extends BaseActivity {


    private WheelView wheelView;
    /**
     * Session length in minutes, always one of the wheel values 1 to 15; the start handler
     * multiplies it by 60 to get seconds.
     */
    int choseTime = 1;
    private TextView tvModel;
    private TextView tvStartBreath;
    private TextView tvChooseVoice;
    private TextView tvBreathNum;
    private ImageView iv_back;

    /**
     * True while another task runs, as last reported by event(); it blocks starting a session.
     */
    private boolean isStartTask = false;

    @Override
    protected void initView() {
        wheelView = findViewById(R.id.wheelview);
        tvModel = findViewById(R.id.tv_model);
        tvStartBreath = findViewById(R.id.tv_start_breath);
        tvChooseVoice = findViewById(R.id.tv_choose_voice);
        tvBreathNum = findViewById(R.id.tv_breath_num);
        iv_back = findViewById(R.id.iv_back);
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    protected void initData() {
        setWheelData();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //设置滚轮数据
    private void setWheelData() {
        wheelView.setLineSpacingMultiplier(1.5f);
        wheelView.setDividerType(WheelView.DividerType.CIRCLE);
        // Raw list of boxed Integers, so the listener below casts each item back to int.
        List mOptionsItems = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            mOptionsItems.add(i);
        }
        // Matches setCurrentItem(0), since index 0 holds the value 1.
        choseTime = 1;
        wheelView.setAdapter(new ArrayWheelAdapter(mOptionsItems));
        wheelView.setCurrentItem(0);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                choseTime = (int) mOptionsItems.get(index);
                // Integer division drops the remainder: 5 minutes gives 5 * 60 / 19 = 300 / 19 =
                // 15 breaths.
                tvBreathNum.setText((choseTime * 60 / 19) + "次呼吸");
            }
        });
    }

    @Override
    protected void initEvent() {
        tvModel.setOnClickListener(view -> {
            MyBreathDialog.newInstance().show(getSupportFragmentManager());
        });


        // Checks run in order: an audio source must be chosen, no other task may be running, then
        // the VIP and usage gate decides where to go.
        tvStartBreath.setOnClickListener(view -> {
            List<MediaSourceBean> source = MyUtils.getSource(mContext);
            if (source == null || source.size() == 0) {
                ToastUtil.showToastShort("请选择想要播放的音频资源");
                return;
            }

            if (isStartTask) {
                ToastUtil.showToastShort("其他任务正在进行");
                return;
            }

            // Non-VIP users for whom isExecutedTwice is false get a confirmation dialog before
            // starting; other non-VIP users are sent to the VIP screen, and VIP users start
            // directly.
            if (!ExecutionTracker.isExecutedTwice(mContext) && !MyUtils.isVip()) {
                new DeleteDialog(mContext).setListener(new FileHelper.OnFileHelperListener() {
                    @Override
                    public void onSuccess() {
                        readyGo(BreathActivity.class);
                        // Stored in seconds; 10 minutes is saved as 600.
                        SPUtils.put(mContext, "play_time", choseTime * 60);
                    }
                }).show();

            } else if (!MyUtils.isVip()) {
                readyGo(VipActivity.class);

            } else {
                readyGo(BreathActivity.class);
                SPUtils.put(mContext, "play_time", choseTime * 60);
            }
        });
        tvChooseVoice.setOnClickListener(view -> {
            readyGo(ChooseVoiceActivity.class);
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage eventBusMessage) {
        // Only TASK_STATUS is handled. Its payload must be a Boolean, or the cast throws.
        if (eventBusMessage.getMessageId() == MessageId.TASK_STATUS) {
            isStartTask = (boolean) eventBusMessage.getObject();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_breath;
    }

}
