/*
 * Summarises up to thirty stored sleep records for VIP users as an average score, star rating,
 * average duration and verdict, and draws a chart of them in a WebView. initView configures the
 * WebView. updateUi runs from initData, from setUserVisibleHint once a view exists, and from
 * UPDATE_ANALYSE events. It computes the figures and loads a remote chart page, passing the
 * records as JSON in the page's query string. For users who are not VIP, becoming visible opens a
 * dialog offering the VIP page, and updateUi returns before touching any view, so the example
 * layout stays shown. onResume, onPause and onDestroy pass the fragment's lifecycle on to the
 * WebView.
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

public class AnalyseMonthFragment extends BaseFragment {
    private TextView mFawTvScore;
    private TextView mFawTvDay;
    private ImageView mIvStart1;
    private ImageView mIvStart2;
    private ImageView mIvStart3;
    private ImageView mIvStart4;
    private ImageView mIvStart5;
    private ImageView mFadIvExample;
    private WebView mFawWeb;
    /**
     * This is the chart page loaded into mFawWeb; updateUi appends a setData query parameter
     * holding the Gson-encoded list of per-night values.
     */
    private String url = "https://charts.example/invmodels/xiaoshuimian/zhexiantu.html";
    private TextView mFadTvHour;
    private TextView mFadTvMinute;
    private TextView mFadTvIsNormal;
    private LinearLayout mFawLlExample;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible to a non-VIP user the dialog is shown again.
        // Confirming opens VipActivity, and cancelling does nothing.
        if (isVisibleToUser && !MyUtils.isVip()) {
            DialogManager.showNeedBuyVipDialog(getActivity(),
                    new DialogManager.OnDialogListener() {
                        @Override
                        public void clickFirm(Object o) {
                            readyGo(VipActivity.class);
                        }

                        @Override
                        public void clickCancel(Object o) {
                        }
                    });
        }
        // The view may not be created yet when this is first called with true, because
        // setUserVisibleHint can run before initView; initData fills the page in then.
        if (isVisibleToUser && getView() != null) {
            updateUi();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_analyse_month;
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }
    };
    /**
     * Holds the records used by the last updateUi, the same list that both the summary figures and
     * the chart entries are read from.
     */
    List<SleepAnalyseBean> mBeanList = new ArrayList<>();

    @Override
    protected void initView(View convertView) {
        mFawTvScore = convertView.findViewById(R.id.faw_tv_score);
        mFawTvDay = convertView.findViewById(R.id.faw_tv_day);
        mIvStart1 = convertView.findViewById(R.id.iv_start_1);
        mIvStart2 = convertView.findViewById(R.id.iv_start_2);
        mIvStart3 = convertView.findViewById(R.id.iv_start_3);
        mIvStart4 = convertView.findViewById(R.id.iv_start_4);
        mIvStart5 = convertView.findViewById(R.id.iv_start_5);
        mFadIvExample = convertView.findViewById(R.id.fad_iv_example);
        mFawWeb = convertView.findViewById(R.id.faw_web);
        mFadTvHour = convertView.findViewById(R.id.fad_tv_hour);
        mFadTvMinute = convertView.findViewById(R.id.fad_tv_minute);
        mFadTvIsNormal = convertView.findViewById(R.id.fad_tv_is_normal);
        mFawLlExample = convertView.findViewById(R.id.faw_ll_example);
        //将带有@JavascriptInterface注解的方法暴露出来,js中通过js2android调用本地方法
        mFawWeb.addJavascriptInterface(mContext, "js2android");
        //设置WebSettings
        WebSettings webSettings = mFawWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setNeedInitialFocus(false);
        // A fixed text zoom of 100 stops the chart's text size from following the system font
        // scale. LOAD_NO_CACHE makes each load fetch the page again rather than reuse a cached
        // copy.
        webSettings.setTextZoom(100);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setWebContentsDebuggingEnabled exists from KitKat on, so it is only called there, and
        // only for debuggable builds. A failure is printed and setup continues.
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

            //等待界面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the load on any certificate error, so the chart page is not
                // shown in that case.
                handler.cancel();
            }
        });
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
        // The WebView is stopped, emptied and detached from its clients before destroy. The whole
        // tear-down sits in a try block, so any exception is only printed and super.onDestroy
        // still runs.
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

    private void updateUi() {
        // Returning here skips hiding mFawLlExample and reading the sleep data, so non-VIP users
        // keep the example layout.
        if (!MyUtils.isVip()) {
            return;
        }
        mFawLlExample.setVisibility(View.GONE);
        MyUtils.checkIsNeedUpdateSleepData();
        List<SleepAnalyseBean> sleepBeans = MyUtils.getSleepData();
        if (sleepBeans != null && sleepBeans.size() != 0) {
            mFadIvExample.setVisibility(View.INVISIBLE);
            // At most the first 30 entries are used. subList returns a view backed by sleepBeans.
            if (sleepBeans.size() > 30) {
                mBeanList = sleepBeans.subList(0, 30);
            } else {
                mBeanList = sleepBeans;
            }
            // Integer division truncates the average: scores 80, 70 and 91 sum to 241, and 241 / 3
            // shows 80. Both the label and the stars use that value.
            int allScore = 0;
            long allSleepTime = 0;
            for (int i = 0; i < mBeanList.size(); i++) {
                allScore += mBeanList.get(i).getScore();
                allSleepTime += mBeanList.get(i).getEndTime() - mBeanList.get(i).getStartTime();
            }
            mFawTvScore.setText(allScore / mBeanList.size() + "");
            // Each date string loses its first five characters, and the label runs from the last
            // entry's date to the first entry's.
            mFawTvDay.setText(mBeanList.get(mBeanList.size() - 1).getSleepData().substring(5) + "-" + mBeanList.get(0).getSleepData().substring(5));
            MyUtils.setStart(allScore / mBeanList.size(), mIvStart1, mIvStart2, mIvStart3, mIvStart4, mIvStart5);
            // The cast binds to allSleepTime before the divisions. For example, three nights
            // totalling 24 hours are 86,400,000 ms, and 86,400,000 / 3 / 1000 = 28,800 s, which is
            // eight hours.
            mFadTvHour.setText(MyUtils.getHourBySecond((int) allSleepTime / mBeanList.size() / 1000));
            mFadTvMinute.setText(MyUtils.getMinuteBySecond((int) allSleepTime / mBeanList.size() / 1000));
            //平均睡眠超过 7 小时视为正常
            mFadTvIsNormal.setText(allSleepTime / mBeanList.size() > 25200000L ? "正常" : "偏少");
            mFadTvIsNormal.setTextColor(getResources().getColor(allSleepTime / mBeanList.size() > 25200000L ? R.color.sleep_normal : R.color.sleep_unnormal));
            mFadTvIsNormal.setBackground(getResources().getDrawable(allSleepTime / mBeanList.size() > 25200000L ? R.drawable.shape_sleep_normal : R.drawable.shape_sleep_unnormal));
            // Builds one WebBean per record, in mBeanList order, pairing the hours string from
            // MyUtils.getHour with the trimmed date. The list is final so the posted Runnable can
            // capture it.
            final List<WebBean> beans = new ArrayList<>();
            for (int i = 0; i < mBeanList.size(); i++) {
                SleepAnalyseBean sleepAnalyseBean = mBeanList.get(i);
                String hour = MyUtils.getHour(sleepAnalyseBean.getStartTime(), sleepAnalyseBean.getEndTime());
                String dateTime = mBeanList.get(i).getSleepData();
                WebBean webBean = new WebBean(hour, dateTime.substring(5));
                beans.add(webBean);
            }
            // post queues the load on the WebView's message queue to run after the current work.
            // Gson turns beans into a JSON array placed directly after ?setData=.
            mFawWeb.post(new Runnable() {
                @Override
                public void run() {
                    mFawWeb.loadUrl(url + "?setData=" + new Gson().toJson(beans));
                }
            });
        } else {
            // With no records the example image is shown again, while the summary texts keep
            // whatever an earlier update wrote.
            mFadIvExample.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventBusMessage messageFeed) {
        if (messageFeed.getMessageId() == MessageId.UPDATE_ANALYSE) {
            updateUi();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }
}
