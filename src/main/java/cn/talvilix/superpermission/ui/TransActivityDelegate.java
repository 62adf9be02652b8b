package cn.talvilix.superpermission.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 透明页的委托：在透明页上申请权限或跳转，结果回到这里
 */
public abstract class TransActivityDelegate {

    /**
     * Called once the transparent activity is created; start the request here.
     */
    public abstract void onCreated(Activity activity, Bundle savedInstanceState);

    /**
     * The lifecycle hooks are optional and do nothing by default.
     */
    public void onResumed(Activity activity) {
    }

    public void onPaused(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * @return true when the delegate is done, so the transparent activity finishes
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // By default one result ends the page; override and return false while more requests are
        // still pending.
        return true;
    }

    /**
     * @return true when the delegate is done, so the transparent activity finishes
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return true;
    }
}
