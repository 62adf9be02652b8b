/*
 * Stand-in for the outside library tino_statusbar (com.tino.tino_statusbar), which no registry
 * here serves: lays a screen out under the status bar and sets the bar's colour and text shade.
 */
package com.tino.tino_statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：setPaddingStatusBar / setFullView 选好布局方式后，可接着设置状态栏颜色和文字深浅。
 */
public class StatusBarUtils {
    private final Window mWindow;

    private StatusBarUtils(Activity activity) {
        mWindow = activity.getWindow();
        // The content is laid out from the top of the screen, under the status bar.
        mWindow.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Lays the screen out under the status bar and pads its content down by the bar's height, so
     * only the bar's colour shows above it.
     */
    public static StatusBarUtils setPaddingStatusBar(Activity activity) {
        StatusBarUtils utils = new StatusBarUtils(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + getStatusBarHeight(activity),
                root.getPaddingRight(), root.getPaddingBottom());
        return utils;
    }

    /**
     * Lays the screen out under a see-through status bar.
     */
    public static StatusBarUtils setFullView(Activity activity) {
        StatusBarUtils utils = new StatusBarUtils(activity);
        utils.setStatusBarColor(Color.TRANSPARENT);
        return utils;
    }

    public StatusBarUtils setStatusBarColor(int color) {
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mWindow.setStatusBarColor(color);
        return this;
    }

    /**
     * true draws the status bar's text and icons dark, for a light bar.
     */
    public void setTextBlack(boolean black) {
        View decorView = mWindow.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(black ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The status bar's height in pixels, 0 where the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
