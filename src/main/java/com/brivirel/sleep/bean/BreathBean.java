/*
 * Stores breath sessions as LitePal rows and offers static helpers to save one, load all and total
 * the duration recorded for one breathDate string. Each helper prints and swallows any exception,
 * returning null or 0 in its place.
 */
package com.brivirel.sleep.bean;

import java.io.Serializable;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class BreathBean extends LitePalSupport implements Serializable {
    private int id;
    private long startTime;
    private long endTime;
    private String breathDate;
    /**
     * Has no getter or setter; only the four-argument constructor sets it here, and
     * getTotalMinutes sums it as a column.
     */
    private long times;

    public BreathBean() {
    }

    /**
     * Argument order is startTime, endTime, times, breathDate, which differs from the field order.
     */
    public BreathBean(long startTime, long endTime, long times, String breathDate) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.breathDate = breathDate;
        this.times = times;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getBreathDate() {
        return breathDate;
    }

    public void setBreathDate(String breathDate) {
        this.breathDate = breathDate;
    }

    public static void saveBreathBean(BreathBean breathBean) {
        try {
            breathBean.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<BreathBean> getBreaths() {
        try {
            return LitePal.findAll(BreathBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sums times over rows whose breathDate equals date exactly and turns milliseconds into whole
     * minutes by integer division, e.g. 150000 becomes 2; returns 0 on failure.
     */
    public static long getTotalMinutes(String date) {
        try {
            long totalTimes = LitePal.where("breathDate == ?", date).sum(BreathBean.class, "times", long.class);
            return totalTimes / (1000 * 60);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
