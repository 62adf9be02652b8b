/*
 * Stand-in for the outside library XBanner (com.stx.xhb.xbanner), which no registry here serves:
 * the data of one banner page.
 */
package com.stx.xhb.xbanner.entity;

/**
 * 轮播图一页的数据。
 */
public abstract class BaseBannerInfo {

    /**
     * What the page shows; the XBannerAdapter decides how to load it.
     */
    public abstract Object getXBannerUrl();
}
