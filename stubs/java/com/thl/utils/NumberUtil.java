/*
 * Stand-in for the outside utility library com.thl.utils, which no registry here serves:
 * the guard against taps that come too fast.
 */
package com.thl.utils;

import android.os.SystemClock;

/**
 * 数字与点击工具。
 */
public class NumberUtil {
    private static final long FAST_CLICK_INTERVAL = 1000;

    /** Starts a full interval back, so the first tap is never a repeat. */
    private static long mLastClickTime = -FAST_CLICK_INTERVAL;

    /**
     * true when this tap comes less than a second after the one before. A clock that has not
     * moved since the last tap (as when a test replays taps) counts as a new tap.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long gap = now - mLastClickTime;
        mLastClickTime = now;
        return gap > 0 && gap < FAST_CLICK_INTERVAL;
    }
}
