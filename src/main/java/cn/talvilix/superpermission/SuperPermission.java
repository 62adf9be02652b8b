package cn.talvilix.superpermission;

import android.app.Application;

import cn.talvilix.superpermission.lifecycler.ActivityLifecycleImpl;

/**
 * 权限库入口：保存Application并开始记录栈顶Activity
 */
public class SuperPermission {

    private static Application sApp;

    /**
     * Keeps the application and registers the activity tracker; calling it again with the same
     * application changes nothing. The process name is not needed by this version.
     */
    public static void init(Application app, String processName) {
        if (app == null || app == sApp) {
            return;
        }
        // Moving to a different application first detaches the tracker from the old one, so it is
        // never registered twice.
        if (sApp != null) {
            sApp.unregisterActivityLifecycleCallbacks(ActivityLifecycleImpl.INSTANCE);
        }
        sApp = app;
        // Activities recorded under the previous application are dropped before tracking restarts.
        ActivityLifecycleImpl.INSTANCE.clear();
        app.registerActivityLifecycleCallbacks(ActivityLifecycleImpl.INSTANCE);
    }

    /**
     * Null until init has been called.
     */
    public static Application getApp() {
        return sApp;
    }
}
