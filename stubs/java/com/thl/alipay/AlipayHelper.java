/*
 * Stand-in for the outside Alipay helper library com.thl.alipay. Alipay is not reached here:
 * every payment answers unpaid, unless a test's own call to setNextPaid says the next one is paid;
 * then, as the payment service would, it reports the paid order to the order string's notify_url.
 */
package com.thl.alipay;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 支付宝支付
 */
public class AlipayHelper {

    /**
     * 下一次支付是否成功，只用一次
     */
    private static boolean sNextPaid;

    private final OnAliPayListener mListener;

    public AlipayHelper(Context context, OnAliPayListener listener) {
        mListener = listener;
    }

    /**
     * 供测试使用：设定下一次支付的结果
     */
    public static void setNextPaid(boolean paid) {
        sNextPaid = paid;
    }

    /**
     * 发起支付，link 为服务端下单后返回的支付串
     */
    public void startAliPay(String link) {
        boolean paid = sNextPaid;
        sNextPaid = false;
        if (paid) {
            new Thread(() -> {
                notifyPaid(link);
                new Handler(Looper.getMainLooper()).post(mListener::paySuccess);
            }).start();
        } else {
            mListener.payFailure(new Exception("支付失败"));
        }
    }

    /**
     * 把支付成功的 out_trade_no 报给支付串里的 notify_url
     */
    private static void notifyPaid(String link) {
        Uri order = Uri.parse("?" + link);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(order.getQueryParameter("notify_url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("out_trade_no=" + Uri.encode(order.getQueryParameter("out_trade_no"))).getBytes(StandardCharsets.UTF_8));
            }
            Log.i("AlipayHelper", "notify: " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.e("AlipayHelper", "notify failed", e);
        }
    }
}
