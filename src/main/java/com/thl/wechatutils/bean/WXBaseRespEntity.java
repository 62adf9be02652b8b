/*
 * Holds only the code field read back from that JSON.
 */
package com.thl.wechatutils.bean;

/**
 * 登录回调SendAuth.Resp转成JSON后再读出的授权码
 */
public class WXBaseRespEntity {
    private String code;

    public String getCode() {
        return code;
    }
}
