package cn.talvilix.superpermission.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Always posts, even on the main thread, so the runnable never runs inside the caller.
     */
    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
