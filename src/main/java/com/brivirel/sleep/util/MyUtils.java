/*
 * Static helpers for the sleep screens: duration formatting, membership checks, star and score
 * display, and upkeep of the sleep records stored with LitePal. checkIsNeedUpdateSleepData reads
 * records through getSleepData and relies on its newest-first order. It closes or drops an
 * unfinished newest record, fills its date key through getYMD and its score through getScore, then
 * removes an older record that has the same date key. The stored play sources are read back from
 * SPUtils as JSON. No state is kept between calls.
 */
package com.brivirel.sleep.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.MyApplication;
import com.brivirel.sleep.bean.MediaSourceBean;
import com.brivirel.sleep.bean.SleepAnalyseBean;
import com.brivirel.sleep.bean.SleepSourceBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thl.thl_advertlibrary.config.AdvertConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.litepal.LitePal;

public class MyUtils {
    /**
     * Splits a count of seconds into hours, minutes and seconds, and shows hours only when there
     * is at least one. For example, 3725 gives "01:02:05", 125 gives "02:05" and negative input
     * gives "00:00".
     */
    public static String getTimeBySecond(int duration) {
        if (duration <= 0)
            duration = 0;
        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;
        int hours = duration / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Divides the millisecond span by 3,600,000 and keeps one decimal, so 5400000 ms gives "1.5".
     * No Locale is passed, so the decimal separator follows the device locale.
     */
    public static String getHour(long start, long end) {
        long time = end - start;
        // 毫秒转小时
        double hour = time * 1.0 / 3.6E06;
        return String.format("%.1f", hour);
    }

    /**
     * Only the whole hours are returned, at least two digits wide: 3725 gives "01", and anything
     * under 3600 gives "0".
     */
    public static String getHourBySecond(int duration) {
        if (duration <= 0)
            duration = 0;
        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;
        int hours = duration / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d", hours);
        } else {
            return "0";
        }
    }

    public static String getMinuteBySecond(int duration) {
        if (duration <= 0) {
            duration = 0;
        }
        int seconds = duration % 60;
        int minutes = (duration / 60) % 60;
        int hours = duration / 3600;
        // The minutes within the hour; for example, 3725 gives "02" and 3600 gives "00". A zero
        // minute part under an hour returns "1".
        if (minutes > 0 || hours > 0) {
            return String.format(Locale.US, "%02d", minutes);
        } else {
            return "1";
        }
    }

    /**
     * 获取会员状态
     */
    public static boolean isVip() {
        // A free-time model with check flag 1 counts as membership even when no user is logged in;
        // otherwise a logged-in user needs status "2".
        if (AdvertConfig.freeTimeModel != null && AdvertConfig.freeTimeModel.getF_IsCheck() == 1) {
            return true;
        }
        if (MyApplication.getContext().isLogin() && "2".equals(MyApplication.getContext().mUserModel.getStatus())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否需要收费
     */
    public static boolean isNeedBuy(SleepSourceBean bean) {
        // Charges only when the item's flag is 1 and a user model exists with a status other than
        // "2"; with no user model it returns false. The free-time model that isVip checks is not
        // consulted here.
        if (bean.getIs_vip() == 1 && MyApplication.getContext().mUserModel != null && !"2".equals(MyApplication.getContext().mUserModel.getStatus())) {
            return true;
        }
        return false;
    }

    public static boolean isServiceRunning(Context ctx, String serviceClassName) {
        // Null or empty names return false without asking the system. Otherwise the exact class
        // name is compared against at most 30 running services.
        if (serviceClassName == null || "".equals(serviceClassName))
            return false;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am
                .getRunningServices(30);
        boolean isRunning = false;
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            if (runningServiceInfos.get(i).service.getClassName()
                    .equals(serviceClassName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * 获取播放源
     */
    public static List<MediaSourceBean> getSource(Context context) {
        // Returns null, not an empty list, when nothing is stored under MEDIA_PLAYER_SOURCE, so
        // callers must check for null.
        List<MediaSourceBean> list = null;
        String localJson = (String) SPUtils.get(context, SPUtils.MEDIA_PLAYER_SOURCE, "");
        if (!TextUtils.isEmpty(localJson)) {
            list = new Gson().fromJson(localJson, new TypeToken<List<MediaSourceBean>>() {
            }.getType());
            Log.i("lixian", "getSource: " + list.toString());
        }
        return list;
    }

    /**
     * Lights the stars by score: the first is always lit, and one more lights at each of 60, 70,
     * 80 and 90. For example, 75 lights three stars and 95 lights all five.
     */
    public static void setStart(int i, ImageView analysis1, ImageView analysis2, ImageView analysis3,
                                ImageView analysis4, ImageView analysis5) {
        analysis1.setImageResource(R.mipmap.analysis_icon_star_selected);
        analysis2.setImageResource((i < 60) ? R.mipmap.analysis_icon_star : R.mipmap.analysis_icon_star_selected);
        analysis3.setImageResource((i < 70) ? R.mipmap.analysis_icon_star : R.mipmap.analysis_icon_star_selected);
        analysis4.setImageResource((i < 80) ? R.mipmap.analysis_icon_star : R.mipmap.analysis_icon_star_selected);
        analysis5.setImageResource((i < 90) ? R.mipmap.analysis_icon_star : R.mipmap.analysis_icon_star_selected);
    }

    /**
     * Picks a random score from the band for the sleep length: 9 h or more gives 90–100, and each
     * hour less, down to 5 h, lowers the band by ten. Under 5 h gives 30–50, and 7.5 h gives
     * 70–80. Neighbouring bands share their edge value because nextInt(11) yields 0 to 10.
     */
    public static int getScore(long startTime, long endTime) {
        long time = endTime - startTime;
        Random random = new Random();
        if (time >= 3600000L * 9) {
            return random.nextInt(11) + 90;
        } else if (time >= 3600000L * 8) {
            return random.nextInt(11) + 80;
        } else if (time >= 3600000L * 7) {
            return random.nextInt(11) + 70;
        } else if (time >= 3600000L * 6) {
            return random.nextInt(11) + 60;
        } else if (time >= 3600000L * 5) {
            return random.nextInt(11) + 50;
        }
        return random.nextInt(21) + 30;
    }

    /**
     * 获取睡眠历史数据
     */
    public static List<SleepAnalyseBean> getSleepData() {
        // Sorted newest first by start time; callers treat index 0 as the latest record.
        return LitePal.order("startTime desc").find(SleepAnalyseBean.class);
    }

    /**
     * 检测睡眠数据是否需要更新
     * true：需要更新
     * false：不需要更新
     */
    public synchronized static boolean checkIsNeedUpdateSleepData() {
        // Static synchronized, so concurrent calls take turns on the class while records are
        // edited and deleted. Returns true when any record was changed or removed.
        boolean isNeedUpdateSleepData = false;

        List<SleepAnalyseBean> sleepData = getSleepData();
        if (sleepData != null && sleepData.size() != 0) {
            SleepAnalyseBean newestBean = sleepData.get(0);
            // A record without a date key gets one from its start time, so the same-day comparison
            // below can match it.
            if (TextUtils.isEmpty(newestBean.getSleepData())) {
                String ymd = getYMD(newestBean.getStartTime());
                newestBean.setSleepData(ymd);
                newestBean.update(newestBean.getId());
            }
            if (newestBean.getEndTime() == 0) {
                long startTime = newestBean.getStartTime();
                // 时间差
                long time = System.currentTimeMillis() - startTime;
                if (time < 2 * 3600000L) { // 小于2小时删除数据
                    newestBean.delete();
                    // The same-day check below must not act on the deleted record.
                    sleepData.remove(0);
                } else if (time < 10 * 3600000L) { // 2-10小时以当前时间结束
                    // startTime + time is the current time, so the record ends now.
                    newestBean.setEndTime(startTime + time);
                } else { // 大于10小时需要自动生成数据
                    Random random = new Random();
                    // Sets the end 60 to 500 minutes after the start: a factor of 6–10 times a
                    // factor of 10–50 minutes. For example, 8 × 30 gives 240 minutes.
                    long endTime = startTime + (random.nextInt(5) + 6) * (random.nextInt(41) + 10) * 60 * 1000;
                    newestBean.setEndTime(endTime);
                    newestBean.setScore(getScore(startTime, endTime));
                }
                newestBean.update(newestBean.getId());
                isNeedUpdateSleepData = true;
            } else if (newestBean.getScore() == 0) {
                newestBean.setScore(getScore(newestBean.getStartTime(), newestBean.getEndTime()));
                newestBean.update(newestBean.getId());
                isNeedUpdateSleepData = true;
            }
            Log.i("lixian", "checkSleepData: " + newestBean.toString());
        }

        // 两天的睡眠数据相同
        if (sleepData != null && sleepData.size() > 1) {
            SleepAnalyseBean bean1 = sleepData.get(0);
            SleepAnalyseBean bean2 = sleepData.get(1);
            String bean1Data = bean1.getSleepData();
            String bean2Data = bean2.getSleepData();
            if (!TextUtils.isEmpty(bean1Data) && !TextUtils.isEmpty(bean2Data) && bean1Data.equals(bean2Data)) {
                // sleepData is newest first, so bean2 is the older of the pair and is the one
                // deleted.
                bean2.delete();
                isNeedUpdateSleepData = true;
            }
        }
        return isNeedUpdateSleepData;
    }

    public static String getYMD(long startTime) {
        // Both formatters use the device's default time zone, so the date key depends on it.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sfTime = new SimpleDateFormat("HHmm");
        // 8点前的时间归到前一天
        int tempTime = Integer.parseInt(sfTime.format(startTime));
        String ymd;
        // HHmm is parsed as an int. For example, 07:30 gives 730 and 00:00 gives 0, and both count
        // toward the previous day; 08:00 gives 800 and stays on its own date.
        if (tempTime < 800) {
            Date date = new Date(startTime);
            Calendar ca = Calendar.getInstance();
            ca.setTime(date);
            // Calendar carries the step back across month and year ends, so an early hour on the
            // first of a month maps to the last day of the previous month.
            ca.add(Calendar.DATE, -1);
            ymd = sf.format(ca.getTime());
        } else {
            ymd = sf.format(startTime);
        }
        return ymd;
    }

}
