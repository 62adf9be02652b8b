/*
 * Read-only VIP plan; price and origin stay strings as received.
 */
package com.brivirel.sleep.bean;

/**
 * 会员套餐
 */
public class Res_vipConfigBean {
    /**
     * Passed to the order request as config_id.
     */
    private int config_id;
    private String title;
    private String price;
    private String origin;

    public int getConfig_id() {
        return config_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOrigin() {
        return origin;
    }
}
