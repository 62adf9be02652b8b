/*
 * Stand-in for the link span of the outside ad library com.thl.thl_advertlibrary:
 * a tap opens the url in Fhad_WebPageActivity and tells the OnOpenWeb.
 */
package com.thl.thl_advertlibrary;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

/**
 * 协议文字中的链接
 */
public class ComplexClickText extends ClickableSpan {

    private final Context mContext;
    private final String mUrl;
    private final String mTitle;
    private final OnOpenWeb mOnOpenWeb;

    public ComplexClickText(Context context, String url, String title, OnOpenWeb onOpenWeb) {
        mContext = context;
        mUrl = url;
        mTitle = title;
        mOnOpenWeb = onOpenWeb;
    }

    @Override
    public void onClick(View widget) {
        if (mOnOpenWeb != null) {
            mOnOpenWeb.onClick();
        }
        Fhad_WebPageActivity.openActivity(mContext, mUrl, mTitle);
    }

    /**
     * 打开协议网页时的通知
     */
    public interface OnOpenWeb {
        void onClick();
    }
}
