/*
 * Convenience launchers that forward to the inherited start, always passing this class as the
 * target activity class. The overloads differ only in whether a source activity and an intent
 * consumer are supplied; any that are missing are passed as null.
 */
package cn.talvilix.superpermission.ui;

import android.app.Activity;
import android.content.Intent;

import cn.talvilix.superpermission.util.InterfaceUtil;

public class TransActivity4MainProcess extends TransActivity {

    public static void start(TransActivityDelegate delegate) {
        start(null, null, delegate, TransActivity4MainProcess.class);
    }

    public static void start(InterfaceUtil.Consumer<Intent> intentConsumer, TransActivityDelegate delegate) {
        start(null, intentConsumer, delegate, TransActivity4MainProcess.class);
    }

    public static void start(Activity srcActivity, TransActivityDelegate delegate) {
        start(srcActivity, null, delegate, TransActivity4MainProcess.class);
    }

    public static void start(Activity srcActivity, InterfaceUtil.Consumer<Intent> intentConsumer, TransActivityDelegate delegate) {
        start(srcActivity, intentConsumer, delegate, TransActivity4MainProcess.class);
    }
}
