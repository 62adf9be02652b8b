/*
 * Formats now as year-month-day in the default time zone, using a new formatter each call.
 */
package com.brivirel.sleep.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 当天日期，如 2024-03-09
     */
    public static String getCurFormatDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
