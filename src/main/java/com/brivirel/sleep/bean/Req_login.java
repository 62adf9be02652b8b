/*
 * Request object for binding an account, with getters and setters for the login method, account,
 * avatar, nickname and mobile.
 */
package com.brivirel.sleep.bean;

/**
 * 绑定账号的请求。code 是登录方式："mobile"、"qq" 或 "wx"。
 */
public class Req_login {
    /**
     * For qq and wx, the account field carries the openid of that platform.
     */
    private String code;
    private String account;
    private String avatar;
    private String nickname;
    private String mobile;
    /**
     * Has only a setter, so it is set before sending but never read back through a getter.
     */
    private String device_id;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
