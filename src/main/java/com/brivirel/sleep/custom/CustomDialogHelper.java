/*
 * Keeps at most one loading dialog on screen: showDialog dismisses any visible one first, and
 * hideDialog does nothing when none is showing.
 */
package com.brivirel.sleep.custom;

import android.app.Activity;

public class CustomDialogHelper {
    private static CustomDialog mCustomDialog;

    public static void showDialog(Activity activity, String message, boolean cancelable) {
        hideDialog();
        mCustomDialog = new CustomDialog(activity, message, cancelable);
        mCustomDialog.show();
    }

    public static void hideDialog() {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
    }
}
