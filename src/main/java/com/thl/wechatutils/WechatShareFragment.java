/*
 * Checks that WeChat is installed, then passes the registered api to the listener's toShare,
 * leaving the share request to that callback.
 */
package com.thl.wechatutils;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

public class WechatShareFragment extends BaseWechatFragment {

    public static final String TAG = WechatShareFragment.class.getSimpleName();

    public static WechatShareFragment startShare(FragmentManager manager) {
        Bundle bundle = new Bundle();
        WechatShareFragment fragment = new WechatShareFragment();
        fragment.setArguments(bundle);
        fragment.show(manager, TAG);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null api means the base class has already handled the missing listener.
        if (api != null) {
            if (!api.isWXAppInstalled()) {
                WechatHelper.listener.onFailed(new Exception(ERROR_NO_APP));
                onFailedDismiss();
            } else {
                WechatHelper.listener.toShare(api);
            }
        }
    }
}
