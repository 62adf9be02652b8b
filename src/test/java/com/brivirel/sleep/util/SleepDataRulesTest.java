/*
 * Stores one or two sleep records and runs checkIsNeedUpdateSleepData. It then reads the records
 * back with getSleepData to see which were given a day key and score, ended, or deleted. A true
 * return marks that a change was made, and one test shows a second call on repaired data returns
 * false. Records are placed relative to the current time, so the rule applied depends on how long
 * ago each night started.
 */
package com.brivirel.sleep.util;

import com.brivirel.sleep.bean.SleepAnalyseBean;
import com.brivirel.sleep.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The repair rules of MyUtils.checkIsNeedUpdateSleepData and the day key of getYMD, on nights
 * stored with start times relative to now.
 */
@RunWith(AppTestRunner.class)
public class SleepDataRulesTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    /**
     * Saves the record at once, because the repair step reads stored data. An end of 0 is what
     * these tests use for a night still open.
     */
    private static SleepAnalyseBean night(long start, long end, int score, String day) {
        SleepAnalyseBean bean = new SleepAnalyseBean();
        bean.setStartTime(start);
        bean.setEndTime(end);
        bean.setScore(score);
        bean.setSleepData(day);
        bean.save();
        return bean;
    }

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Year and month are fixed, and the milliseconds are left from now; only the day key
        // depends on this value.
        c.set(2024, Calendar.MARCH, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void getYmdCountsNightsBeforeEightToThePreviousDay() {
        // 07:30 on the 10th belongs to the 9th. 08:00 is the first moment that counts for the
        // 10th.
        assertEquals("2024-03-09", MyUtils.getYMD(at(10, 7, 30)));
        assertEquals("2024-03-09", MyUtils.getYMD(at(10, 0, 0)));
        assertEquals("2024-03-10", MyUtils.getYMD(at(10, 8, 0)));
        assertEquals("2024-03-10", MyUtils.getYMD(at(10, 23, 15)));
    }

    @Test
    public void closedNightGetsMissingDayKeyAndScore() {
        long start = System.currentTimeMillis() - 9 * HOUR;
        // A closed 8-hour night with no day key and a score of 0.
        night(start, start + 8 * HOUR, 0, null);

        assertTrue(MyUtils.checkIsNeedUpdateSleepData());
        SleepAnalyseBean stored = MyUtils.getSleepData().get(0);
        assertEquals(MyUtils.getYMD(start), stored.getSleepData());
        // The generated score lies between 80 and 90 for this night.
        assertTrue(stored.getScore() >= 80 && stored.getScore() <= 90);
        assertFalse(MyUtils.checkIsNeedUpdateSleepData());
    }

    @Test
    public void openNightUnderTwoHoursIsDeletedAndTheFinishedNightOfItsDayStays() {
        long start = System.currentTimeMillis() - HOUR / 3;
        night(start - 2 * HOUR, start - 2 * HOUR + 40 * 60000L, 45, MyUtils.getYMD(start));
        // An open night of 20 minutes, under two hours, is deleted. The finished score-45 night
        // keyed to the same day remains.
        night(start, 0, 0, null);

        assertTrue(MyUtils.checkIsNeedUpdateSleepData());
        List<SleepAnalyseBean> nights = MyUtils.getSleepData();
        assertEquals(1, nights.size());
        assertEquals(45, nights.get(0).getScore());
    }

    @Test
    public void openNightUnderTenHoursEndsNow() {
        long start = System.currentTimeMillis() - 3 * HOUR;
        night(start, 0, 0, null);

        assertTrue(MyUtils.checkIsNeedUpdateSleepData());
        long end = MyUtils.getSleepData().get(0).getEndTime();
        // The end is set between start + 3 h and the current time.
        assertTrue(end >= start + 3 * HOUR && end <= System.currentTimeMillis());
    }

    @Test
    public void openNightOverTenHoursGetsGeneratedEndAndScore() {
        long start = System.currentTimeMillis() - 12 * HOUR;
        night(start, 0, 0, null);

        assertTrue(MyUtils.checkIsNeedUpdateSleepData());
        SleepAnalyseBean stored = MyUtils.getSleepData().get(0);
        long minutes = (stored.getEndTime() - start) / 60000;
        // The generated end lies 60 to 500 minutes after the start, not at now, which would be 720
        // minutes.
        assertTrue(minutes >= 60 && minutes <= 500);
        assertTrue(stored.getScore() >= 30);
    }

    @Test
    public void twoNightsOnOneDayKeepTheNewer() {
        long start = System.currentTimeMillis() - 30 * HOUR;
        night(start, start + HOUR, 40, "2024-03-09");
        // Both nights share one day key, and the later one (score 70) is the one kept.
        night(start + 2 * HOUR, start + 8 * HOUR, 70, "2024-03-09");

        assertTrue(MyUtils.checkIsNeedUpdateSleepData());
        List<SleepAnalyseBean> nights = MyUtils.getSleepData();
        assertEquals(1, nights.size());
        assertEquals(70, nights.get(0).getScore());
    }
}
