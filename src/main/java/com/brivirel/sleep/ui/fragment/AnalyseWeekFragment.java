/*
 * Shows a VIP user a summary of their recent sleep records: the average score with stars, the date
 * span, the average duration with a normal-or-short label, and a chart page in a WebView. updateUi
 * reads MyUtils.getSleepData, keeps at most seven records, fills the views and loads the chart
 * with the records as JSON in the URL. It runs from initData, each time the page becomes visible
 * with a view, and on an UPDATE_ANALYSE event bus message. Non-VIP users get a purchase dialog
 * instead. The WebView is paused, resumed and destroyed along with the fragment.
 */
package com.brivirel.sleep.ui.fragment;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.app.BaseFragment;
import com.brivirel.sleep.bean.EventBusMessage;
import com.brivirel.sleep.bean.SleepAnalyseBean;
import com.brivirel.sleep.bean.WebBean;
import com.brivirel.sleep.config.MessageId;
import com.brivirel.sleep.custom.DialogManager;
import com.brivirel.sleep.ui.VipActivity;
import com.brivirel.sleep.util.MyUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnalyseWeekFragment extends BaseFragment {

    private TextView mFawTvScore;
    private TextView mFawTvDay;
    private ImageView mIvStart1;
    private ImageView mIvStart2;
    private ImageView mIvStart3;
    private ImageView mIvStart4;
    private ImageView mIvStart5;
    private ImageView mFadIvExample;
    private TextView mFadTvHour;
    private TextView mFadTvMinute;
    private TextView mFadTvIsNormal;
    private WebView mFawWeb;
    private LinearLayout mFawLlExample;
    private String url = "https://static.example/invmodels/xiaoshuimian/zhuzhuangtu.html";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For a non-VIP user the purchase dialog opens every time this page becomes visible;
        // confirming opens VipActivity and cancelling does nothing.
        if (isVisibleToUser && !MyUtils.isVip()) {
            DialogManager.showNeedBuyVipDialog(getActivity(), new
                    DialogManager.OnDialogListener() {
                @Override
                public void clickFirm(Object o) {
                    readyGo(VipActivity.class);
                }

                @Override
                public void clickCancel(Object o) {

                }
            });
        }
        // Visibility can be reported before the view exists, so updateUi runs only once getView is
        // non-null; otherwise the unbound view fields would throw.
        if (isVisibleToUser && getView() != null) {
            updateUi();
        }
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_analyse_week;
    }

    @Override
    protected void initView(View view) {
        mFawTvScore = view.findViewById(R.id.faw_tv_score);
        mFawTvDay = view.findViewById(R.id.faw_tv_day);
        mIvStart1 = view.findViewById(R.id.iv_start_1);
        mIvStart2 = view.findViewById(R.id.iv_start_2);
        mIvStart3 = view.findViewById(R.id.iv_start_3);
        mIvStart4 = view.findViewById(R.id.iv_start_4);
        mIvStart5 = view.findViewById(R.id.iv_start_5);
        mFadIvExample = view.findViewById(R.id.fad_iv_example);
        mFadTvHour = view.findViewById(R.id.fad_tv_hour);
        mFadTvMinute = view.findViewById(R.id.fad_tv_minute);
        mFadTvIsNormal = view.findViewById(R.id.fad_tv_is_normal);
        mFawWeb = view.findViewById(R.id.faw_web);
        mFawLlExample = view.findViewById(R.id.faw_ll_example);

        mFawWeb.addJavascriptInterface(mContext, "js2android");
        WebSettings webSetting = mFawWeb.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);

        //是否允许缩放
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setSupportMultipleWindows(false);
        //设置是否需要初始聚焦 默认值为true。
        webSetting.setNeedInitialFocus(false);
        //设置webView中字体的缩放
        webSetting.setTextZoom(100);
        //设置缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Remote WebView debugging is turned on only for debuggable builds on API 19 and up, where
        // this static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            try {
                WebView.setWebContentsDebuggingEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mFawWeb.setWebChromeClient(chromeClient);
        mFawWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                handler.cancel();

            }


            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onResume() {
        super.onResume();
        mFawWeb.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFawWeb.onPause();
    }

    @Override
    public void onDestroy() {
        // Clients are detached before destroy so no callback reaches the fragment afterwards. The
        // field is nulled, so any later use of mFawWeb throws. Exceptions are only logged, so
        // super.onDestroy still runs.
        try {
            mFawWeb.stopLoading();
            mFawWeb.removeAllViews();
            mFawWeb.setWebChromeClient(null);
            mFawWeb.setWebViewClient(null);
            mFawWeb.destroy();
            mFawWeb = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        updateUi();
    }

    /**
     * Holds the records last shown, which are at most the first seven entries of getSleepData in
     * the order returned.
     */
    List<SleepAnalyseBean> mBeanList = new ArrayList<>();


    private void updateUi() {
        // Non-VIP users keep the layout as inflated, including the example views.
        if (!MyUtils.isVip()) {
            return;
        }

        mFawLlExample.setVisibility(View.GONE);
        // The stored data is refreshed before it is read so the summary uses current records.
        MyUtils.checkIsNeedUpdateSleepData();
        List<SleepAnalyseBean> listData = MyUtils.getSleepData();

        // With no records the example image is shown and the method returns early, so the texts
        // and chart keep whatever they last held.
        if (listData == null || listData.size() == 0) {
            mFadIvExample.setVisibility(View.VISIBLE);
            return;
        }
        mFadIvExample.setVisibility(View.INVISIBLE);

            // subList gives a view backed by listData, not a copy.
            if (listData.size() > 7) {
                mBeanList = listData.subList(0, 7);
            } else {
                mBeanList = listData;
            }


            //总时间
            long sumSleepTime = 0;
            //总评分
            int sumScore = 0;
            for (SleepAnalyseBean bean : mBeanList) {
                sumScore = sumScore + bean.getScore();
                sumSleepTime = sumSleepTime + bean.getEndTime() - bean.getStartTime();
            }
            // The score is an integer average. For example, scores 80, 90 and 85 sum to 255, and
            // 255 / 3 shows 85. The same value drives the five star images below.
            mFawTvScore.setText((sumScore / mBeanList.size()) + "");
            // The span runs from the last record's date to the first's, each with its first five
            // characters dropped; a single record shows the same date on both sides.
            mFawTvDay.setText(mBeanList.get(mBeanList.size() - 1).getSleepData().substring(5) + "-" + mBeanList.get(0).getSleepData().substring(5));
            MyUtils.setStart(sumScore / mBeanList.size(), mIvStart1, mIvStart2, mIvStart3, mIvStart4, mIvStart5);
            // The total milliseconds are averaged per record and then converted to seconds. For
            // example, two 8-hour nights give 57,600,000 ms, an average of 28,800,000 ms and
            // 28,800 s.
            mFadTvHour.setText(MyUtils.getHourBySecond((int) sumSleepTime / mBeanList.size() / 1000));
            mFadTvMinute.setText(MyUtils.getMinuteBySecond((int) sumSleepTime / mBeanList.size() / 1000));
            // The average must be strictly over 7 hours (25,200,000 ms) to get the first label,
            // colour and background. Exactly 7 hours falls into the short case.
            mFadTvIsNormal.setText(sumSleepTime / mBeanList.size() > 7 * 60 * 60 * 1000 ? "正常" : "偏少");
            mFadTvIsNormal.setTextColor(sumSleepTime / mBeanList.size() > 7 * 60 * 60 * 1000 ? getResources().getColor(R.color.sleep_normal) : getResources().getColor(R.color.sleep_unnormal));
            mFadTvIsNormal.setBackground(sumSleepTime / mBeanList.size() > 7 * 60 * 60 * 1000 ? getResources().getDrawable(R.drawable.shape_sleep_normal) : getResources().getDrawable(R.drawable.shape_sleep_unnormal));

            final List<WebBean> list = new ArrayList<>();
        for (SleepAnalyseBean bean : mBeanList) {
            // Each chart entry pairs the record's duration string from MyUtils.getHour with its
            // shortened date.
            String hour = MyUtils.getHour(bean.getStartTime(), bean.getEndTime());
            String data = bean.getSleepData();
            list.add(new WebBean(hour, data.substring(5)));
        }

        // The load is queued on the WebView's message queue instead of running inline. The list is
        // final so the Runnable can capture it.
        mFawWeb.post(new Runnable() {
            @Override
            public void run() {
                // The records are sent as Gson JSON in the setData query parameter. Caching is
                // off, so each load fetches the page again.
                mFawWeb.loadUrl(url+"?setData="+new Gson().toJson(list));
            }
        });
    }

    /**
     * Delivered on the main thread, so updateUi can touch views directly. Other message ids are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage event) {
        switch (event.getMessageId()) {
            case MessageId.UPDATE_ANALYSE:
                updateUi();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }
}
