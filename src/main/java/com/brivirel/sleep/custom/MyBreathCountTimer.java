/*
 * Drives a breathing exercise from a countdown. Each tick, while not cancelled, starts a chain of
 * scale animations on the label: grow for 4 s, hold for 7 s, then shrink for 8 s. At the end of
 * each phase the label text changes, the background image crossfades to the next drawable and the
 * device buzzes briefly. The isFinish flag, set by cancle(), stops the chain at the next phase
 * end. Both views are held weakly, and if either is gone the timer cancels itself.
 */
package com.brivirel.sleep.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ResourceUtils;
import com.brivirel.sleep.R;

import java.lang.ref.WeakReference;

/**
 * CountDownTimer实现Count Down功能
 */
public class MyBreathCountTimer extends CountDownTimer {

    /**
     * Used only by the two-argument constructor, which ticks every 1000 ms.
     */
    public final static int TIME_COUNT = 3000;// 倒计时总数

    /**
     * The order is inhale, hold, exhale, matching the indices given to setAlphaAnima: (2,0) goes
     * from exhale to inhale, (0,1) from inhale to hold, and (1,2) from hold to exhale.
     */
    private int[] breathImgs = new int[]{R.mipmap.breath_img_breathein, R.mipmap.breath_img_hold, R.mipmap.breath_img_breatheout};
    private AppCompatActivity activity;
    private Drawable[] drawables;
    /**
     * Set only by cancle(); once true, the phase callbacks return at once.
     */
    private boolean isFinish = false;
    private Vibrator vibrator;

    private BreathListener listener;// 自定制监听器

    private WeakReference<TextView> btn;
    private WeakReference<ImageView> rootImg;
    private String endStr;

    /**
     * @param millisInFuture    总时间
     * @param countDownInterval 间隔时间
     * @param btnView           按钮，显示呼吸提示
     * @param imageView         背景图片，随呼吸阶段切换
     */
    public MyBreathCountTimer(long millisInFuture, long countDownInterval, TextView btnView, String endStr, ImageView imageView, AppCompatActivity activity, Vibrator vibrator, BreathListener listener) {
        super(millisInFuture, countDownInterval);
        this.btn = new WeakReference(btnView);
        this.endStr = endStr;
        this.listener = listener;
        this.rootImg = new WeakReference(imageView);
        this.activity = activity;
        this.vibrator = vibrator;
        // The drawables must be loaded before startBreath, because setAlphaAnima indexes them.
        initDrawableView();
        startBreath();
    }

    /**
     * Leaves rootImg, drawables, vibrator and listener null, so setAlphaAnima returns early and
     * onFinish skips the callback.
     */
    public MyBreathCountTimer(TextView view, String endStr) {
        super(TIME_COUNT, 1000);
        this.btn = new WeakReference(view);
        this.endStr = endStr;
    }

    private void startBreath() {
        setAlphaAnima(2,0);
    }

    /**
     * isFinish is set first so that pending animator callbacks stop chaining phases. No tick
     * follows a cancel, so a running buzz is stopped here rather than in the cleanup branch.
     */
    public void cancle(){
        isFinish = true;
        this.cancel();
        if(vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Crossfades the image background from drawables[i] to drawables[j] over 1000 ms, then buzzes.
     */
    private void setAlphaAnima(int i,int j){
        // A timer built without an image (two-argument constructor) only changes its label.
        if(rootImg == null) {
            return;
        }
        // The image view has been collected, so the whole timer is stopped instead of only
        // skipping this phase.
        if(rootImg.get() == null) {
            cancle();
            return;
        }
        Drawable drawable[] = new Drawable[2];
        drawable[0] = drawables[i];
        drawable[1] = drawables[j];
        TransitionDrawable td = new TransitionDrawable(drawable);
        rootImg.get().setBackground(td);
        td.startTransition(1000);
        // In this pattern the first 100 ms is a wait and the second is vibration, and -1 means it
        // plays once with no repeat.
        vibrator.vibrate(new long[]{100,100}, -1);
    }

    private void initDrawableView() {
        drawables = new Drawable[breathImgs.length];
        for(int i = 0;i < breathImgs.length;i++) {
            drawables[i] = ResourceUtils.getDrawable(breathImgs[i]);
        }
    }

    /**
     * 倒数后，执行
     */
    @Override
    public void onFinish() {
        // The listener is told before the view check, so it fires even when the label view is
        // gone.
        if (null != listener) {
            listener.onFinish(true);
        }
        if(btn == null || btn.get() == null) {
            cancle();
            return;
        }
        // The label is re-enabled because onTick disabled it.
        btn.get().setEnabled(true);
        btn.get().setVisibility(View.GONE);
    }

    /**
     * 进行倒数时，启动吸气、屏气、呼气的动画
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if(btn == null || btn.get() == null) {
            cancle();
            return;
        }
        // Fresh animators are built on every tick, so each tick can start a new grow phase.
        if(!isFinish) {
            btn.get().setEnabled(false);
            ObjectAnimator oaLarge1 = ObjectAnimator.ofFloat(btn.get(), "scaleY", new float[]{1.0F, 2.0F});
            ObjectAnimator oaLarge2 = ObjectAnimator.ofFloat(btn.get(), "scaleX", new float[]{1.0F, 2.0F});
            ObjectAnimator oaHold1 = ObjectAnimator.ofFloat(btn.get(), "scaleY", new float[]{2.0F, 1.95F,2.0F});
            ObjectAnimator oaHold2 = ObjectAnimator.ofFloat(btn.get(), "scaleX", new float[]{2.0F, 1.95F,2.0F});
            ObjectAnimator oaSmall1 = ObjectAnimator.ofFloat(btn.get(), "scaleY", new float[]{2.0F, 1.0F});
            ObjectAnimator oaSmall2 = ObjectAnimator.ofFloat(btn.get(), "scaleX", new float[]{2.0F, 1.0F});
            // One full cycle takes 4000 + 7000 + 8000 = 19000 ms.
            oaLarge1.setDuration(4000);
            oaLarge2.setDuration(4000);
            oaHold1.setDuration(7000);
            oaHold2.setDuration(7000);
            oaSmall1.setDuration(8000);
            oaSmall2.setDuration(8000);
            oaLarge1.start();
            oaLarge2.start();
            // Only the Y animator of each pair has a listener, so each phase change runs once and
            // not twice.
            oaLarge1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(isFinish) return;
                    btn.get().setText("屏气");
                    setAlphaAnima(0,1);
                    oaHold1.start();
                    oaHold2.start();
                }
            });
            oaHold1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(isFinish) return;
                    btn.get().setText("呼气");
                    setAlphaAnima(1,2);
                    oaSmall2.start();
                    oaSmall1.start();
                }
            });
            oaSmall1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end of the shrink phase only resets the label and the image; the next
                    // grow phase comes from a later onTick.
                    if(isFinish) return;
                    btn.get().setText("吸气");
                    setAlphaAnima(2,0);
                }
            });
        }else {
            if(btn.get().getAnimation() != null) {
                btn.get().clearAnimation();
            }
            if(vibrator != null) {
                vibrator.cancel();
            }
        }
    }

    /**
     * The timer's onFinish always passes true.
     */
    public interface BreathListener {
        public void onFinish(boolean isFinish);
    }

}
