/*
 * A text view that passes its pressed and enabled changes to a PressAlphaChangedView, which dims
 * it while pressed or disabled.
 */
package com.brivirel.sleep.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 按下时透明度变化的TextView
 */
public class PressAlphaChangedTextView extends AppCompatTextView {

    private PressAlphaChangedView mAlphaChangedView = new PressAlphaChangedView(this);

    public PressAlphaChangedTextView(Context context) {
        super(context);
    }

    public PressAlphaChangedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressAlphaChangedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 控件设置了Click或者LongClick事件后，按下时就会触发这个setPressed()方法。
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // These null checks cover calls from the superclass constructor, which run before the
        // field initializer has set the helper.
        if (mAlphaChangedView != null) {
            mAlphaChangedView.setPressed(pressed);
        }
    }

    /**
     * 当enabled改变时，触发回调
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mAlphaChangedView != null) {
            mAlphaChangedView.setEnabled(enabled);
        }
    }
}
