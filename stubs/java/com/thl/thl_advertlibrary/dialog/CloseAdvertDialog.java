/*
 * Stand-in for the close-advert dialog of the outside ad library com.thl.thl_advertlibrary.
 * The app only builds it and never shows it.
 */
package com.thl.thl_advertlibrary.dialog;

import android.app.Dialog;
import android.content.Context;

public class CloseAdvertDialog extends Dialog {

    public CloseAdvertDialog(Context context) {
        super(context);
    }
}
