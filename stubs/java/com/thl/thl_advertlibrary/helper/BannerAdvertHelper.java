/*
 * Stand-in for the banner advert helper of the outside ad library com.thl.thl_advertlibrary:
 * fills one banner page with the advert's title and a 关闭 button that calls back.
 */
package com.thl.thl_advertlibrary.helper;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;

/**
 * 轮播图广告
 */
public class BannerAdvertHelper {

    /**
     * 在 layout 中显示广告，点“关闭”时回调 listener
     */
    public void showAdvertModelItem(AppCompatActivity activity, RelativeLayout layout, AdvertModel model,
                                    OnAdvertCloseListener listener) {
        layout.removeAllViews();
        TextView tvTitle = new TextView(activity);
        tvTitle.setText(model.getTitle());
        tvTitle.setGravity(Gravity.CENTER);
        layout.addView(tvTitle, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tvClose = new TextView(activity);
        tvClose.setText("关闭");
        tvClose.setOnClickListener(v -> listener.onClose(model));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(tvClose, params);
    }

    /**
     * 广告被关闭
     */
    public interface OnAdvertCloseListener {
        void onClose(AdvertModel model);
    }
}
