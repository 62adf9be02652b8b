/*
 * String tag constants; each value must stay distinct and match exactly wherever it is compared.
 */
package com.brivirel.sleep.config;

public class RxBusTag {
    public static final String UPDATE_ADVERT = "update_advert";
    public static final String UPDATE_USER_INFO = "update_user_info";
    public static final String GO_MINGXIANG_KECHENG = "go_mingxiang_kecheng";
    public static final String GO_HELP_SLEEP = "GO_HELP_SLEEP";
}
