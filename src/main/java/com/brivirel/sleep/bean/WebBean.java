/*
 * Immutable pair with no getters, so it is read only through JSON serialization.
 */
package com.brivirel.sleep.bean;

/**
 * 图表页的一个点：睡眠小时数和日期（MM-dd），以 JSON 传给网页。
 */
public class WebBean {
    private String hour;
    private String date;

    public WebBean(String hour, String date) {
        this.hour = hour;
        this.date = date;
    }
}
