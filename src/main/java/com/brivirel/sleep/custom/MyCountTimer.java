/*
 * Shows the remaining whole seconds on a label at each tick, with a 1-second fade-in and a scale
 * from the label's centre, and keeps the label disabled while it counts. When the count ends, the
 * optional listener is told. The label is held weakly, and the timer cancels itself once the label
 * is gone.
 */
package com.brivirel.sleep.custom;

import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * CountDownTimer实现Count Down功能
 */
public class MyCountTimer extends CountDownTimer {

    /**
     * This is the default total for the two-argument constructor, with ticks every 1000 ms.
     */
    public final static int TIME_COUNT = 3000;// 倒计时总数

    private BreathListener listener;// 自定制监听器

    private WeakReference<TextView> btn;
    private String endStr;

    /**
     * @param millisInFuture    总时间
     * @param countDownInterval 间隔时间
     * @param btnView           按钮，显示倒计时
     */
    public MyCountTimer(long millisInFuture, long countDownInterval, TextView btnView, String endStr, BreathListener listener) {
        super(millisInFuture, countDownInterval);
        this.btn = new WeakReference(btnView);
        this.endStr = endStr;
        this.listener = listener;
    }

    /**
     * No listener is set here, so onFinish only checks the view.
     */
    public MyCountTimer(TextView view, String endStr) {
        super(TIME_COUNT, 1000);
        this.btn = new WeakReference(view);
        this.endStr = endStr;
    }

    /**
     * 倒数后，执行
     */
    @Override
    public void onFinish() {
        // The listener is called before the view check, so it runs even if the label was
        // collected.
        if (null != listener) {
            listener.onFinish(true);
        }
        if(btn == null || btn.get() == null) {
            cancle();
            return;
        }
    }

    public void cancle(){
        this.cancel();
    }

    /**
     * 进行倒数时，实时改变按钮内容
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if(btn == null || btn.get() == null) {
            cancle();
            return;
        }
        btn.get().setEnabled(false);
        // Integer division truncates, so 2999 ms shows "2" and 999 ms shows "0".
        btn.get().setText(millisUntilFinished / 1000 + "");
        //透明度渐变动画
        AlphaAnimation mHiddenAction1 = new AlphaAnimation(0.0f, 1.0f);
        mHiddenAction1.setDuration(1000);//1秒

        //以自身中心为轴的缩放动画
        ScaleAnimation selectedAnimation = new ScaleAnimation(0.5f, 2f, 0.5f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        selectedAnimation.setDuration(1000); //1秒
        // One view runs one animation at a time, so the fade and the scale play as one set.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(mHiddenAction1);
        animationSet.addAnimation(selectedAnimation);
        btn.get().startAnimation(animationSet);
    }

    /**
     * This is a separate type from MyBreathCountTimer.BreathListener, so a listener written for
     * one does not fit the other.
     */
    public interface BreathListener {
        public void onFinish(boolean isFinish);
    }

}
