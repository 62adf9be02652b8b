/*
 * FileProvider subclass whose authority is the package name plus ".downloadProvider", used for
 * installer URIs.
 */
package com.brivirel.sleep.update;

import android.content.Context;

import androidx.core.content.FileProvider;

public class DownloadProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".downloadProvider";
    }
}
