/*
 * Invisible dialog fragment base that gets the WeChat SDK ready for the login, pay and share
 * subclasses. onViewCreated checks the shared WechatHelper.listener. Without a listener it shows a
 * toast and closes after a delay. Otherwise it creates api and registers it with the app id
 * resource, so subclasses must treat a null api as the failure case. show and dismiss use commits
 * that tolerate state loss, and onResume closes the fragment when it resumes while already
 * visible.
 */
package com.thl.wechatutils;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWechatFragment extends DialogFragment {

    public static final String ERROR_NO_APP = "操作失败，请安装微信客户端！";
    protected IWXAPI api;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout rl = new RelativeLayout(getActivity());
        // An empty 2x2 pixel layout keeps the dialog practically invisible.
        rl.setLayoutParams(new ViewGroup.LayoutParams(2, 2));
        return rl;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (WechatHelper.listener == null) {
            Toast.makeText(getActivity(), "请设置回调监听方法", Toast.LENGTH_SHORT).show();
            onFailedDismiss();
        } else {
            api = WXAPIFactory.createWXAPI(getActivity(), getString(R.string.WxAppId), true);
            api.registerApp(getString(R.string.WxAppId));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    protected void onFailedDismiss() {
        // Needs the view, so call it only from onViewCreated or later; removal happens 500 ms
        // afterwards instead of inside onViewCreated.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 500);
    }
}
