/*
 * Static helpers for activity state: a liveness check, two ways to find what is on top, and thin
 * forwards of UI-thread posting to ThreadUtils. getTopActivitys asks the system ActivityManager,
 * while getTopActivity reads the app's own lifecycle tracker.
 */
package cn.talvilix.superpermission.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

import cn.talvilix.superpermission.SuperPermission;
import cn.talvilix.superpermission.lifecycler.ActivityLifecycleImpl;
import cn.talvilix.superpermission.model.TopActivityInfo;

public class ActivityUtil {

    /**
     * isDestroyed exists only from API 17, so older versions rely on the null and isFinishing
     * checks alone.
     */
    public static boolean isActivityAlive(final Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity
                .isDestroyed());
    }

    public static TopActivityInfo getTopActivitys() {
        TopActivityInfo topActivityInfo = new TopActivityInfo();
        ActivityManager mActivityManager = (ActivityManager) SuperPermission.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        // android5.0版本后获取前台运行的应用
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> mRunningAppProcessInfo = mActivityManager.getRunningAppProcesses();
            // Only the first process in the list is inspected; if it is not in the foreground, the
            // result keeps its empty defaults.
            ActivityManager.RunningAppProcessInfo mRunningProcess = mRunningAppProcessInfo.get(0);
            if (null != mRunningProcess && mRunningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // The process name is stored as the package name, and this path leaves the
                // activity name empty.
                topActivityInfo.packageName = mRunningProcess.processName;
                topActivityInfo.topActivityName = "";
            }
        } else {
            // Asks for at most one task, whose top activity supplies both the package and class
            // names.
            List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
            topActivityInfo.packageName = runningTaskInfo.topActivity.getPackageName();
            topActivityInfo.topActivityName = runningTaskInfo.topActivity.getClassName();
        }
        return topActivityInfo;
    }

    /**
     * Returns the activity tracked by ActivityLifecycleImpl rather than querying the system.
     */
    public static Activity getTopActivity() {
        return ActivityLifecycleImpl.INSTANCE.getTopActivity();
    }

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        ThreadUtils.runOnUiThreadDelayed(runnable, delayMillis);
    }
}
