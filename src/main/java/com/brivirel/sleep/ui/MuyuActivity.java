/*
 * Runs a tapping screen: each tap on the central image, by hand or by the automatic mode, restarts
 * the image animation, may vibrate, bumps touchCount, floats a random caption upward while fading
 * it out, and plays a click sound. A self-reposting Handler redraws the count every 500 ms, while
 * a second Handler drives automatic taps once a second. Sound and vibration are per-screen toggles
 * kept in isSound and isvibrator and read on every tap. Automatic mode is gated by a dialog or VIP
 * status, paused in onStop and resumed in onStart, and the count refresh is removed in onDestroy.
 */
package com.brivirel.sleep.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseActivity;
import com.brivirel.sleep.dialog.DeleteDialog;
import com.brivirel.sleep.dialog.FileHelper;
import com.brivirel.sleep.util.ExecutionTracker;
import com.brivirel.sleep.util.MyUtils;

import java.util.Random;

public class MuyuActivity extends BaseActivity {


    /**
     * Total taps on this screen, manual and automatic; it starts at 0 on each launch and is shown
     * by the refresh handler.
     */
    int touchCount = 0;
    private ImageView imgShow, is_sound, iv_close, is_vibrator;
    private RelativeLayout mRelativeLayout;
    private TextView textView, touchTime, mBtnmusic, tvAutomaticFish;
    private Button bt;
    private Animation animation = null;
    private int number = 0;
    private Vibrator vibrator;
    private MediaPlayer music;
    private SoundPool soundPool;
    private int soundID;
    private boolean isSound = true;
    private boolean isvibrator = true;
    /**
     * Whether automatic taps are on; onStop leaves it set, which is how onStart knows to resume
     * them.
     */
    private boolean isAutomaticFish=false;
    /**
     * Redraws the tap count every 500 ms. touchCount == touchCount - 1 never holds for an int, so
     * each message schedules the next one until onDestroy removes them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            touchTime.setText(touchCount + " 次");
            if (touchCount == touchCount - 1) {
                return;
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_muyu;
    }

    @Override
    protected void initView() {
        //读秒机制
        handler.sendEmptyMessage(0);
        // The refresh message posted just above is delivered by the main looper only after
        // initView returns, so touchTime is already bound when handleMessage first uses it.
        touchTime = findViewById(R.id.tc_time);
        iv_close = findViewById(R.id.iv_close);
        is_sound = findViewById(R.id.is_sound);
        is_vibrator = findViewById(R.id.vibrator);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        is_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips isSound and shows the matching icon; playMusic reads the flag
                // on every tap, so the change applies from the next tap on.
                if (isSound) {
                    is_sound.setImageResource(R.mipmap.yljy_ic_voice_off);
                    isSound = !isSound;
                } else {
                    is_sound.setImageResource(R.mipmap.yljy_ic_voice_on);
                    isSound = !isSound;
                }
            }
        });
        is_vibrator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern for vibration: doAnim checks isvibrator before each vibrate call,
                // so toggling affects the next tap.
                if (isvibrator) {
                    is_vibrator.setImageResource(R.mipmap.yljy_ic_voice_zdoff);
                    isvibrator = !isvibrator;
                } else {
                    is_vibrator.setImageResource(R.mipmap.yljy_ic_voice_zd);
                    isvibrator = !isvibrator;
                }
            }
        });

        imgShow = findViewById(R.id.img_show);
        textView = findViewById(R.id.tc_text);
        // The animation plays once when the screen opens; each later tap restarts it through
        // initFishView.
        animation = AnimationUtils.loadAnimation(this, R.anim.muyu);
        imgShow.startAnimation(animation);
        /**
         * 设置动画执行完之后保持动画的最后状态
         */
        animation.setFillAfter(true);
        imgShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first manual tap goes through doAnim, whose call to initFishView replaces
                // this listener with one that runs the same steps.
                doAnim();
            }
        });
        // doAnim vibrates through this field, so it must be set before any tap can arrive.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int[] loc = {0, 0};
        imgShow.getLocationOnScreen(loc);
        Log.e("LOCATION", loc[0] + "->" + loc[1]);
    }

    /**
     * Reloads and restarts the image animation and re-binds the image's click listener; it runs at
     * the start of every tap, so each tap replays the animation from the beginning.
     */
    private void initFishView() {
        imgShow = findViewById(R.id.img_show);
        animation = AnimationUtils.loadAnimation(this, R.anim.muyu);
        imgShow.startAnimation(animation);
        /**
         * 设置动画执行完之后保持动画的最后状态
         */
        animation.setFillAfter(true);
        imgShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These steps match doAnim in content and order; a change to one should be
                // mirrored in the other so manual and automatic taps look the same.
                initFishView();
                if (isvibrator) {
                    vibrator.vibrate(90);
                }
                touchCount++;
                mRelativeLayout = findViewById(R.id.muyu_layout);
                Random random = new Random();
                // nextInt(5) gives 0 to 4, so randomInt is 1 to 5; cases 1 to 4 pick their
                // captions and 5 falls through to default.
                int randomInt = random.nextInt(5) + 1;
                textView = new TextView(mContext);
                // A new TextView is added on every tap and removed once its fade has ended.
                mRelativeLayout.addView(textView);
                switch (randomInt) {
                    case 1:
                        textView.setText("烦恼 -100");
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(20);
                        break;
                    case 2:
                        textView.setText("工资 +99999");
                        textView.setTextColor(Color.parseColor("#b18f75"));
                        textView.setTextSize(15);
                        break;
                    case 3:
                        textView.setText("功德 +1");
                        textView.setTextColor(Color.parseColor("#b18f75"));
                        textView.setTextSize(25);
                        break;
                    case 4:
                        textView.setText("快乐 +1");
                        textView.setTextColor(Color.parseColor("#b18f75"));
                        textView.setTextSize(25);
                        break;
                    default:
                        textView.setText("压力 —1");
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(22);
                        break;
                }

                number = number + 20;
                if (number > 900) {
                    number = 0;
                }
                // nextFloat is in [0, 1), so the product is in [0, 1801) and the cast gives 0 to
                // 1800; minus 900 yields a sideways drift of -900 to 900 px, e.g. 0.5 → 900.5 →
                // 900 → 0.
                int levelOffset = (int) (new Random().nextFloat() * 1801.0F) - 900;

                AnimatorSet set = new AnimatorSet();
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(textView, "translationX", new float[]{0.0F, levelOffset});
                ObjectAnimator anim = ObjectAnimator.ofFloat(textView, "translationY", new float[]{600.0F, 0.0F});
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(textView, "alpha", new float[]{1.0F, 0.0F});
                // All three properties share the 3500 ms duration, so the caption rises from 600
                // px below its spot, drifts sideways by levelOffset and fades to transparent over
                // the same span.
                set.play(anim).with(anim1).with(anim).with(anim2);
                set.setDuration(3500);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // anim2's target is the TextView this tap created, so the removal hits
                        // that view even after later taps have reassigned the textView field.
                        mRelativeLayout.removeView((View) anim2.getTarget());
                    }
                });
                set.start();
                playMusic(R.raw.split);
            }
        });
    }

    private void initSound() {
        soundPool = new SoundPool.Builder().build();
        soundID = soundPool.load(this, R.raw.split, 1);

    }

    private void playMusic(int musicResId) {
        // With sound on, the previous player is released and a new one is created for each call,
        // so a quick second tap cuts off the first click; with sound off, only the old player is
        // released.
        if (isSound) {
            //初始化音效
            if (music != null) {
                music.release();
            }
            music = MediaPlayer.create(this, musicResId);
            music.start();
        } else {
            if (music != null) {
                music.release();
            }
        }
    }

    private void playsound() {
        soundPool.play(soundID, 0.1f, 0.5f, 0, 0, 1f);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        tvAutomaticFish = findViewById(R.id.tvAutomaticFish);
        tvAutomaticFish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog path is taken only when ExecutionTracker.isExecutedTwice reports
                // false and the user is not VIP; the toggle then happens only after the dialog's
                // onSuccess.
                if (!ExecutionTracker.isExecutedTwice(mContext) && !MyUtils.isVip()) {
                    new DeleteDialog(mContext).setListener(new FileHelper.OnFileHelperListener() {
                        @Override
                        public void onSuccess() {
                            // Turning on schedules the first automatic tap 1000 ms later; turning
                            // off removes the pending runnable, which also ends its self-reposting
                            // chain.
                            isAutomaticFish=!isAutomaticFish;
                            if (isAutomaticFish){
                                handlerAnim.postDelayed(runnable,1000);
                            }else {
                                try {
                                    handlerAnim.removeCallbacks(runnable);
                                } catch (Exception e) {
                                }
                            }
                            setDrawable(isAutomaticFish ? R.mipmap.set_ic_on : R.mipmap.set_ic_off);

                        }
                    }).show();
                } else {
                    // Past the dialog path, non-VIP users are sent to the VIP screen without
                    // toggling, while VIP users toggle at once with the same steps as onSuccess.
                    if (!MyUtils.isVip()) {
                        readyGo(VipActivity.class);
                    } else {
                        isAutomaticFish=!isAutomaticFish;
                        if (isAutomaticFish){
                            handlerAnim.postDelayed(runnable,1000);
                        }else {
                            try {
                                handlerAnim.removeCallbacks(runnable);
                            } catch (Exception e) {
                            }
                        }
                        setDrawable(isAutomaticFish ? R.mipmap.set_ic_on : R.mipmap.set_ic_off);
                    }
                }
            }
        });
    }

    /**
     * 调整图片大小和位置
     */
    private void setDrawable(int drawableId) {
        // setCompoundDrawables draws nothing useful without bounds, so the drawable is first sized
        // to its minimum width and height and then placed on the right side of the label.
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvAutomaticFish.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Drives automatic mode on the main thread; it is initialised with the activity, before any
     * click can use it.
     */
    Handler handlerAnim = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            doAnim();
            // Each run performs one tap and reposts itself, giving one tap per second until
            // removeCallbacks is called in the toggle or in onStop.
            handlerAnim.postDelayed(this, 1000);
        }
    };

    /**
     * Performs one tap: the shared body for manual taps, through the image's listener, and
     * automatic taps, through runnable.
     */
    private void doAnim() {
        initFishView();
        if (isvibrator) {
            vibrator.vibrate(90);
        }
        touchCount++;
        mRelativeLayout = findViewById(R.id.muyu_layout);
        Random random = new Random();
        int randomInt = random.nextInt(5) + 1;
        textView = new TextView(mContext);
        mRelativeLayout.addView(textView);
        switch (randomInt) {
            case 1:
                textView.setText("烦恼 -100");
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(20);
                break;
            case 2:
                textView.setText("工资 +99999");
                textView.setTextColor(Color.parseColor("#b18f75"));
                textView.setTextSize(15);
                break;
            case 3:
                textView.setText("功德 +1");
                textView.setTextColor(Color.parseColor("#b18f75"));
                textView.setTextSize(25);
                break;
            case 4:
                textView.setText("快乐 +1");
                textView.setTextColor(Color.parseColor("#b18f75"));
                textView.setTextSize(25);
                break;
            default:
                textView.setText("压力 —1");
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(22);
                break;
        }

        // number advances by 20 and wraps to 0 once it passes 900, e.g. 880 → 900 stays, while 900
        // → 920 becomes 0.
        number = number + 20;
        if (number > 900) {
            number = 0;
        }
        // Same range as for manual taps: -900 to 900 px sideways drift.
        int levelOffset = (int) (new Random().nextFloat() * 1801.0F) - 900;

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(textView, "translationX", new float[]{0.0F, levelOffset});
        ObjectAnimator anim = ObjectAnimator.ofFloat(textView, "translationY", new float[]{600.0F, 0.0F});
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(textView, "alpha", new float[]{1.0F, 0.0F});
        set.play(anim).with(anim1).with(anim).with(anim2);
        set.setDuration(3500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRelativeLayout.removeView((View) anim2.getTarget());
            }
        });
        set.start();
        playMusic(R.raw.split);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Automatic taps stopped in onStop go on when the screen is visible again.
        if (isAutomaticFish) {
            handlerAnim.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stops the automatic taps when the screen is no longer visible. isAutomaticFish is
            // left true, so onStart restarts them.
            handlerAnim.removeCallbacks(runnable);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Automatic taps were already removed in onStop, which runs before onDestroy, so only the
        // count refresh and the player remain to be cleared.
        super.onDestroy();
        // The count refresh reposts itself, so it is removed here, and the last player released.
        handler.removeCallbacksAndMessages(null);
        if (music != null) {
            music.release();
        }
    }
}
