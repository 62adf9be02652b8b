/*
 * A button that passes its pressed and enabled changes to a PressAlphaChangedView, which sets its
 * alpha.
 */
package com.brivirel.sleep.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 按下时透明度变化的Button
 */
public class PressAlphaChangedButton extends AppCompatButton {

    /**
     * The field initializer runs only after the superclass constructor returns, so setEnabled has
     * to handle this field being null.
     */
    private PressAlphaChangedView mAlphaChangedView = new PressAlphaChangedView(this);

    public PressAlphaChangedButton(Context context) {
        super(context);
    }

    public PressAlphaChangedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressAlphaChangedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 控件设置了Click或者LongClick事件后，按下时就会触发这个setPressed()方法。
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The helper is called after super, so the pressed and enabled state it reads is already
        // current.
        mAlphaChangedView.setPressed(pressed);
    }

    /**
     * 当enabled改变时，触发回调
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mAlphaChangedView == null) {
            // 布局里的 android:enabled 会在字段初始化之前由父类构造调用到这里
            mAlphaChangedView = new PressAlphaChangedView(this);
        }
        mAlphaChangedView.setEnabled(enabled);
    }
}
