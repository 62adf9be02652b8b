/*
 * Mutable holder for a playback state. The empty constructor suits reflective creation followed by
 * setters, while the other constructor fills all three fields at once.
 */
package com.brivirel.sleep.bean;

/**
 * 播放状态（消息 4 携带）：是否在播、播放的文件、已播放的秒数。
 */
public class MediaPlayerStatusBean {
    private boolean isPlaying;
    private String filePath;
    private int progress;

    public MediaPlayerStatusBean() {
    }

    public MediaPlayerStatusBean(boolean isPlaying, String filePath, int progress) {
        this.isPlaying = isPlaying;
        this.filePath = filePath;
        this.progress = progress;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
