/*
 * Shows the dialog_my_breath layout through BaseNiceDialog and keeps a reference to its title
 * view. It takes nothing from its arguments, and each of its four button setters ignores its
 * inputs and returns null rather than the dialog.
 */
package com.brivirel.sleep.dialog;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivirel.sleep.R;

public class MyBreathDialog extends BaseNiceDialog {
    TextView titleView;

    /**
     * Creates the dialog without setting any arguments, so getArguments returns null unless the
     * caller sets them.
     */
    public static MyBreathDialog newInstance() {
        return new MyBreathDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArgumentsFromBundle();
    }

    private void getArgumentsFromBundle() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
    }
    @Override
    public int intLayoutId() {
        return R.layout.dialog_my_breath;
    }

    @Override
    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
        // Only keeps the title view; no text is set on it here.
        titleView = holder.getView(R.id.dialog_title);
    }


    @Override
    public BaseNiceDialog setCancel(String cancelText, OnDialogClickListener onDialogClickListener) {
        return null;
    }

    @Override
    public BaseNiceDialog setCancel(OnDialogClickListener onDialogClickListener) {
        return null;
    }

    @Override
    public BaseNiceDialog setConfirm(OnDialogClickListener onDialogClickListener) {
        return null;
    }

    @Override
    public BaseNiceDialog setConfirm(String confirmText, OnDialogClickListener onDialogClickListener) {
        return null;
    }
}
