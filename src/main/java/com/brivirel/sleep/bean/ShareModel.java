/*
 * Read-only share settings with title, description, link and icon. With no setters, the values
 * arrive by deserialization or through the inherited base methods.
 */
package com.brivirel.sleep.bean;

/**
 * 分享配置：每个字段由 saveObject 存入偏好设置，getObject 读回。
 */
public class ShareModel extends BaseBean<ShareModel> {
    private String title;
    private String description;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
