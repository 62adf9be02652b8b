/*
 * Stand-in for the web page screen of the outside ad library com.thl.thl_advertlibrary:
 * a title and a WebView loading the url. Must be declared in the manifest.
 */
package com.thl.thl_advertlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页界面：标题加 WebView
 */
public class Fhad_WebPageActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private TextView mTvTitle;
    private WebView mWebView;

    public static void openActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, Fhad_WebPageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * host 和 isSkip 在真实的库里控制站内跳转和游客提示；替身只打开网页。
     */
    public static void openActivity(Context context, String url, String title, String host, boolean isSkip) {
        openActivity(context, url, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        mTvTitle = new TextView(this);
        mTvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        mTvTitle.setTextSize(18);
        mTvTitle.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mTvTitle.setPadding(padding, padding, padding, padding);
        root.addView(mTvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient());
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
