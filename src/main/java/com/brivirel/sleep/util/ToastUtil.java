/*
 * Shows toasts through the application context. The centred variant re-shows one toast each second
 * until a timer of the requested length ends and cancels it.
 */
package com.brivirel.sleep.util;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

import com.brivirel.sleep.app.MyApplication;

/**
 * 提示工具，须在主线程调用。
 */
public class ToastUtil {

    public static void showToastShort(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 屏幕居中显示，持续 seconds 秒
     */
    public static void showToastCenterLong(String msg, int seconds) {
        final Toast toast = Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // 长提示只有约 3.5 秒，每秒重新显示一次直到时间用完
        new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        }.start();
    }
}
