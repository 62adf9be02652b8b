/*
 * Read-only response with a single link; it has no setter, so it is filled reflectively.
 */
package com.brivirel.sleep.bean;

/**
 * 支付宝下单结果：link 交给支付宝发起支付。
 */
public class Res_ali {
    private String link;

    public String getLink() {
        return link;
    }
}
