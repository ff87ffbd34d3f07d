/*
 * Read-only login result: uuid, phone and nick name as strings, and the web-API sid as a long
 * number.
 */
package com.fenrolin.locationguard.bean;

/**
 * The logged-in user as toLogin answers it.
 */
public class UserBean {
    private String uuid;
    private long gd_web_api_sid;
    private String phone;
    private String nick_name;

    public String getUuid() {
        return uuid;
    }

    public long getGd_web_api_sid() {
        return gd_web_api_sid;
    }

    public String getPhone() {
        return phone;
    }

    public String getNick_name() {
        return nick_name;
    }
}
