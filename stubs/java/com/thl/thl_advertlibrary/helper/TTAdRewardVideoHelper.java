/*
 * Stand-in for the reward video helper of the outside ad library com.thl.thl_advertlibrary.
 * There is no video to play here, so it reports the video as watched to the end.
 */
package com.thl.thl_advertlibrary.helper;

import android.app.Activity;

/**
 * 激励视频
 */
public class TTAdRewardVideoHelper {

    /**
     * 真实的库在 activity 上播放视频；替身用不到它
     */
    public TTAdRewardVideoHelper(Activity activity) {
    }

    /**
     * 播放激励视频；替身没有视频，直接报告播放完成
     */
    public void showWaterModel(TTAdVideoListener listener) {
        listener.onPlayComplete();
    }

    public interface TTAdVideoListener {
        /**
         * 视频看完
         */
        void onPlayComplete();

        /**
         * 视频被跳过
         */
        void onSkip();
    }
}
