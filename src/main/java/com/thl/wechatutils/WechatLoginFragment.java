/*
 * Starts WeChat authorization. The fragment is added, and once the base class has created api it
 * sends a SendAuth request that asks for the user-info scope. WXResultHandler handles the response
 * to this request.
 */
package com.thl.wechatutils;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WechatLoginFragment extends BaseWechatFragment {

    public static final String TAG = WechatLoginFragment.class.getSimpleName();

    public static WechatLoginFragment startLogin(FragmentManager manager) {
        Bundle bundle = new Bundle();
        WechatLoginFragment fragment = new WechatLoginFragment();
        fragment.setArguments(bundle);
        fragment.show(manager, TAG);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_微信登录";
        // A null api means the base class has already reported the missing listener and is
        // closing. A missing WeChat app fails through the listener.
        if (api != null) {
            if (!api.isWXAppInstalled()) {
                WechatHelper.listener.onFailed(new Exception(ERROR_NO_APP));
                onFailedDismiss();
            } else {
                api.sendReq(req);
            }
        }
    }
}
