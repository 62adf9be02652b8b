/*
 * Stand-in for the pop-up advert dialog of the outside ad library com.thl.thl_advertlibrary:
 * shows the advert's title; a tap opens it, 关闭 closes the dialog.
 */
package com.thl.thl_advertlibrary.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

/**
 * 插屏广告弹窗
 */
public class AppActiveAdvertDialog extends Dialog {

    public AppActiveAdvertDialog(AppCompatActivity activity, AdvertModel model) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView tvTitle = new TextView(activity);
        tvTitle.setText(model.getTitle());
        tvTitle.setOnClickListener(v -> {
            AdvertUtils.clickAdvert(activity, model);
            dismiss();
        });
        root.addView(tvTitle);

        TextView tvClose = new TextView(activity);
        tvClose.setText("关闭");
        tvClose.setOnClickListener(v -> dismiss());
        root.addView(tvClose);

        setContentView(root);
    }
}
