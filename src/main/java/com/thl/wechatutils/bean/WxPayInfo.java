/*
 * Plain public fields with no logic; Serializable, so the object can travel in an Intent or
 * Bundle.
 */
package com.thl.wechatutils.bean;

import java.io.Serializable;

/**
 * 微信支付参数，由服务端下单结果填入，原样放进PayReq
 */
public class WxPayInfo implements Serializable {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
