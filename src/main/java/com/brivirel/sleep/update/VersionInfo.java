/*
 * Holds one update record from the server: version name and code, description, release time,
 * download URL, installer md5, update mode and market package list. It exposes getters, with
 * setters only for Md5, IsUpdate and MarketPackages; CheckServiceHelper compares VersionCode with
 * the installed one and passes the rest to DownloadManager.
 */
package com.brivirel.sleep.update;

public class VersionInfo {
    /**
     * 安装包md5值
     */
    private String Md5;
    /**
     * 版本号
     */
    private String Version;
    /**
     * 版本描述
     */
    private String Description;
    /**
     * version时间
     */
    private String VersionTime;
    /**
     * 是否推送选择更新
     */
    private int IsUpdate;
    /**
     * Comma-separated; DownloadManager opens the first installed one when IsUpdate is 2.
     */
    private String MarketPackages;//应用市场的包名

    /**
     * Only read by toString.
     */
    private int IsOut;
    /**
     * 版本号Code
     */
    private int VersionCode;
    /**
     * app 下载路径
     */
    private String AppUrl;

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }

    public String getVersion() {
        return Version;
    }

    public String getDescription() {
        return Description;
    }

    public String getVersionTime() {
        return VersionTime;
    }

    public int getVersionCode() {
        return VersionCode;
    }

    public String getAppUrl() {
        return AppUrl;
    }

    public String getMarketPackages() {
        return MarketPackages;
    }

    public int getIsUpdate() {
        return IsUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        IsUpdate = isUpdate;
    }

    public void setMarketPackages(String marketPackages) {
        MarketPackages = marketPackages;
    }

    @Override
    public String toString() {
        return "{" +
                "\"Version\":\"" + Version + "\"" +
                ",\"IsUpdate\":" + IsUpdate +
                ",\"Description\":\"" + Description + "\"" +
                ",\"VersionTime\":\"" + VersionTime + "\"" +
                ",\"IsOut\":" + IsOut +
                ",\"VersionCode\":" + VersionCode +
                ",\"AppUrl\":\"" + AppUrl + "\"" +
                ",\"MarketPackages\":\"" + MarketPackages + "\"" +
                ",\"Md5\":\"" + Md5 + "\"" +
                "}";
    }
}
