/*
 * Shows one sleep record as a score, star rating, bedtime, wake time, duration and a normal-or-low
 * verdict, or an example image when no record is stored. initData depends on the views bound in
 * initView. It sets a default star rating, then calls updateUi. updateUi calls
 * MyUtils.checkIsNeedUpdateSleepData, reads the list from MyUtils.getSleepData and fills the views
 * from the list's first entry. An UPDATE_ANALYSE message on the event bus runs updateUi again, so
 * the page can follow new data without being recreated.
 */
package com.brivirel.sleep.ui.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.SleepAnalyseBean;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.util.MyUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnalyseDayFragment extends BaseFragment {
    private TextView mFadTvScore;
    private TextView mFadTvDay;
    private ImageView mIvStart1;
    private ImageView mIvStart2;
    private ImageView mIvStart3;
    private ImageView mIvStart4;
    private ImageView mIvStart5;
    private TextView mFadTvSleepStart;
    private TextView mFadTvSleepEnd;
    private ImageView mFadIvAnalyse;
    private TextView mFadTvHour;
    private TextView mFadTvMinute;
    private TextView mFadTvIsNormal;
    private ImageView mFadIvExample;
    SimpleDateFormat simpleDateFormat_ymd = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Turns the epoch-millisecond start and end times into 24-hour clock text in the device's
     * default time zone, for example 23:30 and 07:05.
     */
    SimpleDateFormat simpleDateFormat_hhmm = new SimpleDateFormat("HH:mm");
    SimpleDateFormat simpleDateFormat_hh = new SimpleDateFormat("HH");
    SimpleDateFormat simpleDateFormat_mm = new SimpleDateFormat("mm");

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_analyse_day;
    }

    @Override
    protected void initView(View convertView) {
        mFadTvScore = convertView.findViewById(R.id.fad_tv_score);
        mFadTvDay = convertView.findViewById(R.id.fad_tv_day);
        mIvStart1 = convertView.findViewById(R.id.iv_start_1);
        mIvStart2 = convertView.findViewById(R.id.iv_start_2);
        mIvStart3 = convertView.findViewById(R.id.iv_start_3);
        mIvStart4 = convertView.findViewById(R.id.iv_start_4);
        mIvStart5 = convertView.findViewById(R.id.iv_start_5);
        mFadTvSleepStart = convertView.findViewById(R.id.fad_tv_sleep_start);
        mFadTvSleepEnd = convertView.findViewById(R.id.fad_tv_sleep_end);
        mFadIvAnalyse = convertView.findViewById(R.id.fad_iv_analyse);
        mFadTvHour = convertView.findViewById(R.id.fad_tv_hour);
        mFadTvMinute = convertView.findViewById(R.id.fad_tv_minute);
        mFadTvIsNormal = convertView.findViewById(R.id.fad_tv_is_normal);
        mFadIvExample = convertView.findViewById(R.id.fad_iv_example);
    }

    @Override
    protected void initData() {
        // The example's four stars come first, so a stored night's own stars from updateUi win.
        MyUtils.setStart(80, mIvStart1, mIvStart2, mIvStart3, mIvStart4, mIvStart5);
        updateUi();
    }

    private void updateUi() {
        MyUtils.checkIsNeedUpdateSleepData();
        List<SleepAnalyseBean> sleepBeans = MyUtils.getSleepData();
        if (sleepBeans != null && sleepBeans.size() != 0) {
            // Only the entry at index 0 is displayed, and which night that is depends on the order
            // MyUtils.getSleepData returns.
            SleepAnalyseBean sleepAnalyseBean = sleepBeans.get(0);
            // INVISIBLE rather than GONE keeps the example image's space in the layout. The else
            // branch shows the image again but leaves the texts from any earlier record in place.
            mFadIvExample.setVisibility(View.INVISIBLE);
            mFadTvScore.setText(sleepAnalyseBean.getScore() + "");
            mFadTvDay.setText(sleepAnalyseBean.getSleepData());
            MyUtils.setStart(sleepAnalyseBean.getScore(), mIvStart1, mIvStart2, mIvStart3, mIvStart4, mIvStart5);
            mFadTvSleepStart.setText(simpleDateFormat_hhmm.format(sleepAnalyseBean.getStartTime()));
            mFadTvSleepEnd.setText(simpleDateFormat_hhmm.format(sleepAnalyseBean.getEndTime()));
            long dif = sleepAnalyseBean.getEndTime() - sleepAnalyseBean.getStartTime();
            // The cast applies to dif before the division, so the millisecond gap becomes an int
            // and then seconds. For example, 8 hours is 28,800,000 ms, giving 28,800 s for the
            // hour and minute helpers.
            mFadTvHour.setText(MyUtils.getHourBySecond((int) dif / 1000));
            mFadTvMinute.setText(MyUtils.getMinuteBySecond((int) dif / 1000));
            int currentScore = sleepAnalyseBean.getScore();
            // The thresholds are checked from the top, so each score takes the first band it
            // reaches: 95 gives line_hundred, 85 gives line_ninety, 60 gives line_seventy, and
            // anything under 60 gives line_sixty.
            if (currentScore >= 90) {
                mFadIvAnalyse.setImageResource(R.mipmap.line_hundred);
            } else if (currentScore >= 80) {
                mFadIvAnalyse.setImageResource(R.mipmap.line_ninety);
            } else if (currentScore >= 70) {
                mFadIvAnalyse.setImageResource(R.mipmap.line_eighty);
            } else if (currentScore >= 60) {
                mFadIvAnalyse.setImageResource(R.mipmap.line_seventy);
            } else {
                mFadIvAnalyse.setImageResource(R.mipmap.line_sixty);
            }
            //睡眠超过 7 小时视为正常
            mFadTvIsNormal.setText(dif > 25200000L ? "正常" : "偏少");
            // 25,200,000 ms is 7 × 3,600,000, and the test is strict, so a night of exactly seven
            // hours is labelled low. The text, colour and background all use this same test.
            mFadTvIsNormal.setTextColor(getResources().getColor(dif > 25200000L ? R.color.sleep_normal : R.color.sleep_unnormal));
            mFadTvIsNormal.setBackground(getResources().getDrawable(dif > 25200000L ? R.drawable.shape_sleep_normal : R.drawable.shape_sleep_unnormal));
        } else {
            mFadIvExample.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage messageFeed) {
        if (messageFeed.getMessageId() == MessageId.UPDATE_ANALYSE) {
            updateUi();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }
}
