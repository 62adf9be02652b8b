/*
 * Stand-in for the in-page advert helper of the outside ad library com.thl.thl_advertlibrary:
 * builds an advert view only when it was given an advert, and hands it to initSuccess.
 */
package com.thl.thl_advertlibrary.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

/**
 * 页面内的信息流广告
 */
public class InterBannerAdvertHelper {

    private final AppCompatActivity mActivity;
    private final AdvertModel mModel;
    private OnIntercrionAdvertListener mListener;

    public InterBannerAdvertHelper(AppCompatActivity activity, AdvertModel model) {
        mActivity = activity;
        mModel = model;
    }

    public void setListener(OnIntercrionAdvertListener listener) {
        mListener = listener;
    }

    /**
     * 生成广告视图并交给 initSuccess；没有广告时什么也不做
     */
    public void initAdvert(ViewGroup container) {
        if (mModel == null || mListener == null) {
            return;
        }
        LinearLayout advertView = new LinearLayout(mActivity);
        TextView tvTitle = new TextView(mActivity);
        tvTitle.setText(mModel.getTitle());
        tvTitle.setOnClickListener(v -> {
            AdvertUtils.clickAdvert(mActivity, mModel);
            mListener.advertClick();
        });
        advertView.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView tvClose = new TextView(mActivity);
        tvClose.setText("关闭");
        tvClose.setOnClickListener(v -> {
            container.removeView(advertView);
            mListener.advertDismiss();
        });
        advertView.addView(tvClose);
        mListener.initSuccess(advertView);
    }

    /**
     * 把广告视图放进容器
     */
    public void showAdvert(ViewGroup container, View advertView) {
        container.removeAllViews();
        container.addView(advertView);
    }

    public interface OnIntercrionAdvertListener {
        void initSuccess(View advertView);

        void advertClick();

        void advertDismiss();
    }
}
