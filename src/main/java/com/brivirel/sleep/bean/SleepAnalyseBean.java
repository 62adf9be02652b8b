/*
 * LitePal-backed row for one night: start and end times, a score, and the date string it is filed
 * under. The id has only a getter, because LitePal assigns it when the row is saved.
 */
package com.brivirel.sleep.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 一晚的睡眠记录。sleepData 是归属日期 yyyy-MM-dd（8 点前入睡算前一天），score 为 0 表示尚未评分。
 */
public class SleepAnalyseBean extends LitePalSupport {
    private long id;
    private long startTime;
    private long endTime;
    private int score;
    private String sleepData;

    public long getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSleepData() {
        return sleepData;
    }

    public void setSleepData(String sleepData) {
        this.sleepData = sleepData;
    }
}
