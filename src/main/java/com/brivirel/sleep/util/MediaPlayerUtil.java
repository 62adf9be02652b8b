/*
 * Wraps one MediaPlayer per instance. playMusic creates and starts it synchronously, the pause,
 * resume and toggle calls act on it, and stopMusic releases it and clears the field. The control
 * methods check the field for null, so they do nothing after a failed start or a stop.
 */
package com.brivirel.sleep.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

/**
 * 一个音源一个播放器。自然音（多音源混合）循环播放，其余只播一遍。
 */
public class MediaPlayerUtil {
    private static final String TAG = MediaPlayerUtil.class.getSimpleName();

    private MediaPlayer mMediaPlayer;
    private String mFilePath = "";
    private boolean mIsNature;
    private Handler mHandler;

    /**
     * 播放 filePath；开始后给 handler 发消息 1，由它轮询播放状态。文件打不开时不播放，也不留播放器。
     */
    public void playMusic(String filePath, boolean isNature, Handler handler) {
        // Path, mode and handler are stored before the attempt, so the getters report them even
        // when playback fails.
        mFilePath = filePath;
        mIsNature = isNature;
        mHandler = handler;
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.setLooping(isNature);
            // prepare() blocks until the file is ready, on the calling thread.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            if (handler != null) {
                // Message 1 goes out only after start succeeds, so the handler never polls a
                // player that failed.
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            Log.e(TAG, "playMusic: " + filePath, e);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void pauseMusic() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 从暂停处继续
     */
    public void restartMusic() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * 停止并释放，之后 getMediaPlayer 返回 null
     */
    public void stopMusic() {
        if (mMediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in some player states; catching it lets
                // release still run.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopMusic", e);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 在播就暂停，暂停就继续
     */
    public void ChangePlayStatus() {
        if (isPlaying()) {
            pauseMusic();
        } else {
            restartMusic();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public boolean isNature() {
        return mIsNature;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
