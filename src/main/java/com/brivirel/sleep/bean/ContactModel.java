/*
 * Holds the customer-service QQ value returned by the contact request.
 */
package com.brivirel.sleep.bean;

/**
 * 客服信息
 */
public class ContactModel {
    private String qq;

    public String getQq() {
        return qq;
    }
}
