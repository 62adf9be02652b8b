/*
 * Stand-in for the result listener of the outside QQ helper library com.thl.tencentutils.
 */
package com.thl.tencentutils;

/**
 * QQ 登录与分享的结果
 */
public abstract class TencentListener {

    public void onSuccess(String msg) {
    }

    public void onLoginSuccess(QQUserInfo qqUserInfo, String openId) {
    }

    public abstract void onFailed(Exception e);
}
