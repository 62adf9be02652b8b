package com.brivirel.sleep.wxapi;

/**
 * 微信支付的回调页：微信按这个类名回传支付结果，处理与WXEntryActivity相同
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
