/*
 * User record parsed from login and profile responses and stored as JSON by MyApplication. Token,
 * status and login type have setters so they can change locally; nickname, avatar and expiry date
 * are read-only.
 */
package com.brivirel.sleep.bean;

/**
 * 用户信息。login_type 为 "skip" 表示游客，status 为 "2" 表示会员。
 */
public class UserModel {
    private String user_id;
    /**
     * Sent in the token header by the token interceptor whenever it is not empty.
     */
    private String token;
    private String login_type;
    private String status;
    private String nickname;
    private String avatar;
    private String vip_expire_date;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getVip_expire_date() {
        return vip_expire_date;
    }
}
