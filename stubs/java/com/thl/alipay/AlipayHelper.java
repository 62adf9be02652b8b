/*
 * Stand-in for the outside Alipay helper library com.thl.alipay. Alipay is not reached here:
 * every payment answers unpaid, unless a test's own call to setNextPaid says the next one is paid.
 */
package com.thl.alipay;

import android.content.Context;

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
            mListener.paySuccess();
        } else {
            mListener.payFailure(new Exception("支付失败"));
        }
    }
}
