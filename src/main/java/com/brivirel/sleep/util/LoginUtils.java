/*
 * Validates phone numbers with a fixed pattern and runs a send-code countdown on a button held
 * only weakly, so the timer never keeps the view alive.
 */
package com.brivirel.sleep.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * 登录页工具
 */
public class LoginUtils {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits: 11 digits in all.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为 11 位大陆手机号
     */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * 倒计时：按钮不可点，每 interval 秒显示一次剩余秒数，到点后恢复 text 并可点。
     * 按钮已回收时什么也不做。
     */
    public static void startTimer(final WeakReference<TextView> textView, final String text,
                                  int seconds, int interval) {
        TextView view = textView.get();
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        // Long arithmetic keeps large seconds values from overflowing int.
        new CountDownTimer(seconds * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                TextView v = textView.get();
                if (v != null) {
                    // Rounds up so the label shows whole seconds left; for example, 59,400 ms
                    // shows 60 rather than 59.
                    v.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
                }
            }

            @Override
            public void onFinish() {
                TextView v = textView.get();
                if (v != null) {
                    v.setText(text);
                    v.setEnabled(true);
                }
            }
        }.start();
    }
}
