/*
 * Read-only holder for openid, nickname and headimgurl, filled by matching field names when the
 * response is parsed.
 */
package com.thl.wechatutils.bean;

/**
 * 微信 sns/userinfo 接口返回的用户信息，字段名与接口一致
 */
public class WXUserInfo {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
