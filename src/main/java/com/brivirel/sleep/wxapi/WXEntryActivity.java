/*
 * Receives WeChat SDK callbacks. Each incoming Intent, whether at creation or later, is handed to
 * the IWXAPI, which calls onReq or onResp. Requests just close the page, and responses are posted
 * to a WXResultHandler.
 */
package com.brivirel.sleep.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.thl.wechatutils.R;
import com.thl.wechatutils.WXResultHandler;

/**
 * 微信登录、分享的回调页：微信把结果发到这里，交给WXResultHandler处理后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;
    private WXResultHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before handleIntent runs, since onResp needs it.
        mHandler = new WXResultHandler(this);
        mApi = WXAPIFactory.createWXAPI(this, getString(R.string.WxAppId), false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest Intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * An Intent the SDK does not accept carries no answer, so the page just closes.
     */
    private void handleIntent(Intent intent) {
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * The handler reports to WechatHelper's listener and finishes this page.
     */
    @Override
    public void onResp(BaseResp resp) {
        Message msg = mHandler.obtainMessage();
        msg.obj = resp;
        // Sent as a message rather than handled inline, so the result is processed after this
        // callback returns.
        mHandler.sendMessage(msg);
    }
}
