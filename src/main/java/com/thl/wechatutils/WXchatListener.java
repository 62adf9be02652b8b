/*
 * Callbacks for WeChat results: only onFailed must be overridden, and the success, login and share
 * hooks do nothing by default.
 */
package com.thl.wechatutils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.thl.wechatutils.bean.WXUserInfo;

public abstract class WXchatListener {

    public void onSuccess(String msg) {
    }

    public void onLoginSuccess(WXUserInfo info) {
    }

    public void toShare(IWXAPI api) {
    }

    public abstract void onFailed(Exception e);
}
