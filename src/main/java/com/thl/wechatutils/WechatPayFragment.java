/*
 * Launches a WeChat payment from order data supplied by the caller. startPay puts the WxPayInfo in
 * the fragment arguments. onViewCreated copies its fields into a PayReq and sends it once api
 * exists. WXResultHandler handles pay responses.
 */
package com.thl.wechatutils;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.thl.wechatutils.bean.WxPayInfo;

public class WechatPayFragment extends BaseWechatFragment {

    public static final String TAG = WechatPayFragment.class.getSimpleName();
    public static final String KEY_PAYINFO = "key_payInfo";

    private WxPayInfo payInfo;

    public static WechatPayFragment startPay(FragmentManager manager, WxPayInfo payInfo) {
        Bundle bundle = new Bundle();
        // payInfo must not be null, because onViewCreated reads it back and dereferences it
        // whenever WeChat is installed.
        bundle.putSerializable(KEY_PAYINFO, payInfo);
        WechatPayFragment fragment = new WechatPayFragment();
        fragment.setArguments(bundle);
        fragment.show(manager, TAG);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        payInfo = (WxPayInfo) getArguments().getSerializable(KEY_PAYINFO);
        if (api != null) {
            if (!api.isWXAppInstalled()) {
                WechatHelper.listener.onFailed(new Exception(ERROR_NO_APP));
                onFailedDismiss();
            } else {
                PayReq req = new PayReq();
                req.appId = payInfo.appId;
                req.partnerId = payInfo.partnerId;
                req.prepayId = payInfo.prepayId;
                req.packageValue = payInfo.packageValue;
                req.nonceStr = payInfo.nonceStr;
                req.timeStamp = payInfo.timeStamp;
                req.sign = payInfo.sign;

                // A false result means the request was not sent, so the failure is reported here
                // and the fragment closes; true only means that it was sent.
                if (!api.sendReq(req)) {
                    WechatHelper.listener.onFailed(new Exception("支付请求失败！"));
                    onFailedDismiss();
                }
            }
        }
    }
}
