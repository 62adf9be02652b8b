/*
 * Gson-filled holder for the token and openid, keeping the response's snake_case names.
 */
package com.thl.wechatutils.bean;

/**
 * 微信 sns/oauth2/access_token 接口的返回，字段名与接口一致
 */
public class WXAccessTokenEntity {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
