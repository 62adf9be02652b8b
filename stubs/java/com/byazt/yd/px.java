// Stands in for the live-streaming plugin's obfuscated error reporter com.byazt.yd.px (outside plugin, not served by any registry).
package com.byazt.yd;

import android.util.Log;

public class px {

    /**
     * Logs an error the plugin caught.
     */
    public static void l(Throwable t) {
        Log.w("px", t);
    }
}
