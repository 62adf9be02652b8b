/*
 * Stand-in for the result listener of the outside Alipay helper library com.thl.alipay.
 */
package com.thl.alipay;

/**
 * 支付宝支付结果
 */
public interface OnAliPayListener {
    void paySuccess();

    void payFailure(Exception e);
}
