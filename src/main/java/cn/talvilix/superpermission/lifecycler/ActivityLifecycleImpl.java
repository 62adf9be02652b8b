/*
 * Keeps the app's activities in an ordered list of weak references, oldest at the head, so the
 * last live entry is the top activity. Create and resume callbacks move an activity to the tail,
 * and destroy removes it. getTopActivity walks back from the tail and skips entries that are
 * collected or not alive. The single enum constant holds the list, and SuperPermission.init clears
 * it before registering it. Weak references mean the list never keeps an activity from being
 * collected.
 */
package cn.talvilix.superpermission.lifecycler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import cn.talvilix.superpermission.util.ActivityUtil;

/**
 * 记录Activity栈，最近一次resume的Activity即栈顶
 */
public enum ActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    /**
     * Each activity appears at most once, because moveToTop removes any earlier entry before
     * appending.
     */
    private final LinkedList<WeakReference<Activity>> mActivityList = new LinkedList<>();

    /**
     * The most recently created or resumed activity that is still alive, or null.
     */
    public Activity getTopActivity() {
        // Starts at the tail, so the newest entry wins; for a list [A, B] where B is no longer
        // alive, A is returned, and an empty list gives null.
        Iterator<WeakReference<Activity>> iterator = mActivityList.descendingIterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (ActivityUtil.isActivityAlive(activity)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Forgets every recorded activity; used when a new application is set.
     */
    public void clear() {
        mActivityList.clear();
    }

    private void moveToTop(Activity activity) {
        remove(activity);
        mActivityList.add(new WeakReference<>(activity));
    }

    private void remove(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = mActivityList.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next().get();
            // Also drops entries whose activity was collected, so stale references do not pile up.
            if (item == null || item == activity) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activities created before init are first seen here.
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }
}
