/*
 * Callback for a dialog button, given the view that was clicked.
 */
package com.brivirel.sleep.dialog;

import android.view.View;

public interface OnDialogClickListener {
    void onClick(View v);
}
