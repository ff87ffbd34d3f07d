/*
 * Holds a merchant configuration as four private string fields. The shown code sets none of them,
 * and only getters read them.
 */
package com.fenrolin.locationguard.wxpay;

/**
 * The merchant config getWxConfig answers.
 */
public class WeiXinConfig {
    private String appid;
    private String mchid;
    private String key;
    private String id_sys_wx_config;

    public String getAppid() {
        return appid;
    }

    public String getMchid() {
        return mchid;
    }

    public String getKey() {
        return key;
    }

    public String getId_sys_wx_config() {
        return id_sys_wx_config;
    }
}
