/*
 * A ProgressDialog that puts in its own load_dialog layout showing a message, and sets its cancel
 * behaviour and width once the dialog is created.
 */
package com.brivirel.sleep.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivirel.sleep.R;

public class CustomDialog extends ProgressDialog {
    private Activity mActivity;
    private CharSequence mMsg;
    private boolean mCancelable;

    public CustomDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    /**
     * init reads the activity, message and flag stored by this constructor.
     */
    public CustomDialog(Activity activity, CharSequence msg, boolean cancelable) {
        this(activity, R.style.CustomDialog);
        this.mActivity = activity;
        this.mMsg = msg;
        this.mCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setCancelable(mCancelable);
        setCanceledOnTouchOutside(mCancelable);
        // Runs after super.onCreate, so this layout replaces the content ProgressDialog set up.
        setContentView(R.layout.load_dialog);
        TextView tvMsg = findViewById(R.id.tv_load_dialog);
        tvMsg.setText(mMsg);
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Width is 60% of the display width, e.g. a 1080 px display gives 648.
        attrs.width = (int) (d.getWidth() * 0.6);
        getWindow().setAttributes(attrs);
    }

    @Override
    public void show() {
        super.show();
    }
}
