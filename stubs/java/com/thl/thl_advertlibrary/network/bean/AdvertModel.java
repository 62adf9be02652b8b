/*
 * Stand-in for the advert bean of the outside ad library com.thl.thl_advertlibrary.
 * Built only by tests that put adverts into AdvertUtils.
 */
package com.thl.thl_advertlibrary.network.bean;

/**
 * 一条广告：aid 标识，location 为广告位，advert_type 为类型，title 与 url 用于展示和点击
 */
public class AdvertModel {
    private String aid;
    private String location;
    private int advert_type;
    private String title;
    private String url;

    public AdvertModel(String aid, String location, int advert_type, String title, String url) {
        this.aid = aid;
        this.location = location;
        this.advert_type = advert_type;
        this.title = title;
        this.url = url;
    }

    public String getAid() {
        return aid;
    }

    public String getLocation() {
        return location;
    }

    public int getAdvert_type() {
        return advert_type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
