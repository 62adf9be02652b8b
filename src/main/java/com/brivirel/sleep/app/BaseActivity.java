/*
 * Base for the app's screens. onCreate sets the layout from getLayoutId and styles the status bar,
 * then calls initView, initData and initEvent in that order, so data loading can rely on views
 * being bound. Subclasses that opt in through registerEventBus are registered after those steps
 * and unregistered in onDestroy. readyGo starts another activity with optional extras.
 */
package com.brivirel.sleep.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tino.tino_statusbar.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面基类：onCreate 里依次调用 initView、initData、initEvent。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate for subclasses that need an AppCompatActivity reference.
     */
    protected AppCompatActivity mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        // True gives a white bar with black text; false gives a black bar.
        boolean black = isBlackStatusBarTextView();
        StatusBarUtils.setPaddingStatusBar(this)
                .setStatusBarColor(black ? Color.WHITE : Color.BLACK)
                .setTextBlack(black);
        initView();
        initData();
        initEvent();
        // 控件都绑定后才接收消息
        if (registerEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // registerEventBus must return the same value here as in onCreate, so this unregister
        // matches the earlier register.
        if (registerEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    /**
     * 绑定控件
     */
    protected abstract void initView();

    /**
     * 加载数据
     */
    protected abstract void initData();

    /**
     * 设置监听
     */
    protected abstract void initEvent();

    /**
     * 返回 true 时本页在生命周期内接收 EventBus 消息
     */
    protected boolean registerEventBus() {
        return false;
    }

    /**
     * 状态栏文字是否为黑色
     */
    protected boolean isBlackStatusBarTextView() {
        return true;
    }

    //打开新的界面
    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    //跳转下一页
    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
