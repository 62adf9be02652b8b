/*
 * Stand-in for the app settings bean of the outside ad library com.thl.thl_advertlibrary
 * (AdvertConfig.freeTimeModel), filled by Fhad_HttpMethodUtils.setAdvertFreeTime.
 */
package com.thl.thl_advertlibrary.network.bean;

/**
 * 应用配置：F_IsCheck 为 1 时所有用户按会员处理，F_PayConfirm 为 "0" 时不显示支付协议勾选框，
 * F_PayChannel 为 "1" 只留微信、"2" 只留支付宝，其余值两种都显示。
 */
public class FreeTimeModel {
    private int F_IsCheck;
    private String F_PayConfirm;
    private String F_PayChannel;
    private String F_BeianCode;
    private String F_BeianUrl;
    private String custom_url;

    public FreeTimeModel(int F_IsCheck, String F_PayConfirm, String F_PayChannel, String F_BeianCode,
                         String F_BeianUrl, String custom_url) {
        this.F_IsCheck = F_IsCheck;
        this.F_PayConfirm = F_PayConfirm;
        this.F_PayChannel = F_PayChannel;
        this.F_BeianCode = F_BeianCode;
        this.F_BeianUrl = F_BeianUrl;
        this.custom_url = custom_url;
    }

    public int getF_IsCheck() {
        return F_IsCheck;
    }

    public String getF_PayConfirm() {
        return F_PayConfirm;
    }

    public String getF_PayChannel() {
        return F_PayChannel;
    }

    public String getF_BeianCode() {
        return F_BeianCode;
    }

    public String getF_BeianUrl() {
        return F_BeianUrl;
    }

    public String getCustom_url() {
        return custom_url;
    }
}
