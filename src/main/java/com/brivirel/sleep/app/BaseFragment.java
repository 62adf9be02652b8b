/*
 * Base for fragments. onCreateView inflates getLayoutId, and onViewCreated then runs initView with
 * the root view, followed by initData and initEvent, in that order. EventBus registration follows
 * the view's lifetime: it is added at the end of onViewCreated and removed in onDestroyView, so a
 * fragment whose view is recreated registers again. The host activity is stored in mContext from
 * onAttach and used by readyGo to build intents.
 */
package com.brivirel.sleep.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment 基类：视图建好后依次调用 initView、initData、initEvent。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 宿主页面
     */
    protected AppCompatActivity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AppCompatActivity.
        mContext = (AppCompatActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passes false because the fragment manager adds the view to the container itself; true
        // would add it twice.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initEvent();
        // 控件都绑定后才接收消息
        if (registerEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // registerEventBus must give the same answer here as in onViewCreated, so the unregister
        // matches the register.
        if (registerEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    protected abstract int getLayoutId();

    /**
     * 绑定控件
     */
    protected abstract void initView(View view);

    /**
     * 加载数据
     */
    protected abstract void initData();

    /**
     * 设置监听
     */
    protected abstract void initEvent();

    /**
     * 返回 true 时视图存在期间接收 EventBus 消息
     */
    protected boolean registerEventBus() {
        return false;
    }

    //打开新的界面
    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    //跳转下一页
    protected void readyGo(Class<?> clazz, Bundle bundle) {
        // Uses the host saved in onAttach; startActivity itself also needs the fragment to be
        // attached.
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
