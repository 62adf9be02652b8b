/*
 * Stand-in for the outside library tino_statusbar (com.tino.tino_statusbar), which no registry
 * here serves: an empty view as tall as the status bar.
 */
package com.tino.tino_statusbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tino.tino_statusbar.StatusBarUtils;

/**
 * 与状态栏等高的占位控件，放在铺到状态栏下的页面顶部。
 */
public class StatusBarHeightView extends View {

    public StatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                StatusBarUtils.getStatusBarHeight(getContext()));
    }
}
