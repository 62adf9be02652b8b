package com.thl.wechatutils;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int WxAppId = 2131689484;

    public static final int WxAppSecret = 2131689485;
  }
}
