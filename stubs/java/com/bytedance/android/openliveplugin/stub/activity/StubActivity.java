// Stands in for the live-streaming plugin's StubActivity (outside plugin, not served by any registry).
package com.bytedance.android.openliveplugin.stub.activity;

import android.app.Activity;

/**
 * Holder of the plugin's host activity base.
 */
public class StubActivity {

    /**
     * Host activity that wraps a plugin activity; reports each window focus change to the live
     * room service.
     */
    public static class SuperActivity extends Activity {
        public Activity mTargetActivity;
        public Object mToken;

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            getWindow().getDecorView().post(new ReportWindowFocusRunnable(this));
        }
    }
}
