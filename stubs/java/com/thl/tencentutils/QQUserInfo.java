/*
 * Stand-in for the QQ user bean of the outside QQ helper library com.thl.tencentutils.
 */
package com.thl.tencentutils;

/**
 * QQ 用户信息
 */
public class QQUserInfo {
    private String nickname;
    private String figureurl_qq_1;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_1() {
        return figureurl_qq_1;
    }
}
