/*
 * An image view that passes its pressed and enabled changes to a PressAlphaChangedView, so it dims
 * while pressed or disabled.
 */
package com.brivirel.sleep.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按下时透明度变化的ImageView
 */
public class PressAlphaChangedImageView extends AppCompatImageView {

    /**
     * The helper keeps only a weak reference to this view.
     */
    private PressAlphaChangedView mAlphaChangedView = new PressAlphaChangedView(this);

    public PressAlphaChangedImageView(Context context) {
        super(context);
    }

    public PressAlphaChangedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressAlphaChangedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ImageView是有点击效果的，当ImageView 设置了Click或者LongClick事件后，就会触发这个setPressed()方法。
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The helper reads isPressed() when its delayed runnable fires, so calling super first
        // keeps the state current.
        mAlphaChangedView.setPressed(pressed);
    }

    /**
     * 当enabled改变时，触发回调
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mAlphaChangedView.setEnabled(enabled);
    }
}
