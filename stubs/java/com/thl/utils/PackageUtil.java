/*
 * Stand-in for the outside utility library com.thl.utils, which no registry here serves.
 * The app's own com.brivirel.sleep.util.PackageUtil already holds the version name, so this
 * one reads it from there.
 */
package com.thl.utils;

import android.content.Context;

/**
 * 应用包信息，取自 com.brivirel.sleep.util.PackageUtil（须先 init）。
 */
public class PackageUtil {

    /**
     * The app's version name. context is not needed: the app's PackageUtil was given it at init.
     */
    public static String getVersionName(Context context) {
        return com.brivirel.sleep.util.PackageUtil.getInstance().getVersionName();
    }
}
