/*
 * Dialog base. onCreateView inflates the subclass layout and hands a ViewHolder over it to
 * convertView. onStart then applies the stored gravity and outside-touch setting and stretches the
 * window to full width on a transparent background. Gravity and the cancel flag are plain fields
 * read in onStart, so setters called before show take effect on the first start; later changes
 * apply only on the next start. Subclasses also supply cancel and confirm setters that return the
 * dialog for chaining.
 */
package com.brivirel.sleep.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * 对话框基类：子类给出布局（intLayoutId）并在 convertView 里设置控件。
 * 位置和点外面能否关闭须在 show 之前设置。
 */
public abstract class BaseNiceDialog extends DialogFragment {

    /**
     * convertView 拿到的控件缓存，子类可存下来用
     */
    protected ViewHolder viewHolder;
    private int mGravity = Gravity.CENTER;
    private boolean mOutCancel = true;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    public abstract BaseNiceDialog setCancel(String cancelText, OnDialogClickListener onDialogClickListener);

    public abstract BaseNiceDialog setCancel(OnDialogClickListener onDialogClickListener);

    public abstract BaseNiceDialog setConfirm(OnDialogClickListener onDialogClickListener);

    public abstract BaseNiceDialog setConfirm(String confirmText, OnDialogClickListener onDialogClickListener);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar; theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(intLayoutId(), container, false);
        // The holder is only passed in; the viewHolder field stays unset unless the subclass
        // stores it.
        convertView(new ViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(mOutCancel);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Transparent, so the layout's own background shows instead of the default dialog
            // frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = mGravity;
            window.setAttributes(params);
        }
    }

    /**
     * 对话框在屏幕上的位置，如 Gravity.BOTTOM
     */
    public BaseNiceDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /**
     * 点对话框外面是否关闭
     */
    public BaseNiceDialog setOutCancel(boolean outCancel) {
        mOutCancel = outCancel;
        return this;
    }

    public BaseNiceDialog show(FragmentManager manager) {
        // The millisecond timestamp makes each tag distinct, so two shows in the same millisecond
        // would share a tag.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }
}
