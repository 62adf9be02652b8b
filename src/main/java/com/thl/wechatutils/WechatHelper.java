/*
 * Public entry points. Each WeChat action stores its listener in the static field, then adds the
 * matching invisible fragment, and those fragments and the response handler report through that
 * same field. A second call replaces the listener of a request that is still pending.
 */
package com.thl.wechatutils;

import android.app.FragmentManager;
import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.thl.wechatutils.bean.WxPayInfo;

public class WechatHelper {

    public static WXchatListener listener;

    public static void toWechatlogin(FragmentManager manager, WXchatListener listener) {
        // A null listener makes the call do nothing: nothing is stored and nothing is launched.
        if (listener == null) return;
        WechatHelper.listener = listener;
        WechatLoginFragment.startLogin(manager);
    }

    public static void toWechatShare(FragmentManager manager, WXchatListener listener) {
        if (listener == null) return;
        WechatHelper.listener = listener;
        WechatShareFragment.startShare(manager);
    }

    public static void toWechatPay(FragmentManager manager, WxPayInfo payInfo, WXchatListener listener) {
        if (listener == null) return;
        WechatHelper.listener = listener;
        WechatPayFragment.startPay(manager, payInfo);
    }

    /**
     * 跳转到小程序
     *
     * @param context
     * @param username 原始 ID
     * @param path     小程序页面路径
     */
    public static void toSmallProgram(Context context, String username, String path) {
        // Opens the release build of the mini program directly; no listener or fragment takes
        // part.
        IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.WxAppId));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username; // 填小程序原始id
        req.path = path;////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
