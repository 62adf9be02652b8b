package com.brivirel.sleep.app;

/**
 * 服务器地址。取自系统属性 sleep.server（如 -Dsleep.server=http://127.0.0.1:8080/），
 * 未设置时为不可路由的默认地址。业务域名与接口域名是同一台服务器。
 */
public class Constant {
    /**
     * 接口域名，须以 / 结尾
     */
    public static final String GENERALHOST = System.getProperty("sleep.server", "http://sleep-server.invalid/");

    /**
     * 业务域名（更新检查、安装包下载），其接口用绝对路径，与 GENERALHOST 相同
     */
    public static final String GENERALHOST_BUSS = GENERALHOST;
}
