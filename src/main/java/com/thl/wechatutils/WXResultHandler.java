/*
 * Turns WeChat SDK responses carried by Message objects into calls on the shared
 * WechatHelper.listener, then finishes the Activity held weakly. A login success goes on
 * asynchronously: the auth code is exchanged for an access token, and the token and openid then
 * fetch the user profile. Only that last step reaches onLoginSuccess. Every other outcome is
 * reported at once through onSuccess or onFailed.
 */
package com.thl.wechatutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.thl.wechatutils.bean.WXAccessTokenEntity;
import com.thl.wechatutils.bean.WXBaseRespEntity;
import com.thl.wechatutils.bean.WXUserInfo;
import com.thl.wechatutils.utils.HttpUtils;

import java.lang.ref.WeakReference;

public class WXResultHandler extends Handler {
    /**
     * Held weakly so that a pending message does not keep a finished Activity alive.
     */
    private WeakReference<Activity> reference;

    public WXResultHandler(Activity activity) {
        reference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // A message without a BaseResp payload is dropped without finishing anything, and so is
        // one that arrives after the Activity is gone or while no listener is set.
        if (!(msg.obj instanceof BaseResp)) return;

        Activity activity = reference.get();
        if (activity == null || WechatHelper.listener == null) return;

        BaseResp resp = (BaseResp) msg.obj;
        String typeName = "";
        // typeName is the prefix of the message; a response type not listed here leaves it empty,
        // so only the status text remains.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX://支付
                typeName = "支付";
                break;
            case ConstantsAPI.COMMAND_SENDAUTH://登录
                typeName = "登录";
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://分享
                typeName = "分享";
                break;
        }

        String msgStr;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msgStr = typeName + "被拒绝！";
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                msgStr = typeName + "请先安装应用！";
                break;
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                msgStr = "该设备不支持此操作！";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msgStr = typeName + "取消！";
                break;
            case BaseResp.ErrCode.ERR_OK:
                msgStr = typeName + "成功！";
                // For login, the response is serialized and read back as WXBaseRespEntity to get
                // its code. The Activity finishes before the token request completes, and the
                // login result arrives later through the listener.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    String RespjsonString = new Gson().toJson(resp);
                    WXBaseRespEntity entity = new Gson().fromJson(RespjsonString, WXBaseRespEntity.class);
                    getWxUserToken(activity.getString(R.string.WxAppId), activity.getString(R.string.WxAppSecret), entity.getCode());
                    activity.finish();
                    return;
                } else {
                    WechatHelper.listener.onSuccess(msgStr);
                    activity.finish();
                    return;
                }
            default:
                msgStr = typeName + "异常！";
                break;
        }
        // Only cancellation leaves out the code. A cancelled payment reports just the
        // pay-cancelled text, while a denied login gets the error code appended.
        if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            msgStr = msgStr + "错误码：" + resp.errCode;
        }
        WechatHelper.listener.onFailed(new Exception(msgStr));
        activity.finish();
    }

    //向微信请求用户信息
    public void getWxUserToken(String appId, String appSecret, String code) {
        // Exchanges the one-time code for an access token. A body that parses to null or has no
        // access_token fails the login; otherwise the token and openid go to getWxUserInfo.
        // Results go to whichever listener WechatHelper holds when the response arrives.
        HttpUtils.doGetAsyn("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code&appid=" + appId +
                        "&secret=" + appSecret + "&code=" + code,
                new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        WXAccessTokenEntity entity = new Gson().fromJson(result, WXAccessTokenEntity.class);
                        if (entity == null || TextUtils.isEmpty(entity.getAccess_token())) {
                            WechatHelper.listener.onFailed(new Exception("登录失败"));
                            return;
                        }
                        getWxUserInfo(entity.getAccess_token(), entity.getOpenid());
                    }
                });
    }

    public void getWxUserInfo(String access_token, String openid) {
        // Last login step: a profile with an openid goes to onLoginSuccess, and anything else
        // fails.
        HttpUtils.doGetAsyn("https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token +
                        "&openid=" + openid,
                new HttpUtils.CallBack() {
                    @Override
                    public void onRequestComplete(String result) {
                        WXUserInfo info = new Gson().fromJson(result, WXUserInfo.class);
                        if (info == null || TextUtils.isEmpty(info.getOpenid())) {
                            WechatHelper.listener.onFailed(new Exception("登录失败"));
                            return;
                        }
                        WechatHelper.listener.onLoginSuccess(info);
                    }
                });
    }
}
