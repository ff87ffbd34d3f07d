package com.fenrolin.locationguard.bean;

/**
 * Membership state: is_member 1 while a membership runs, until time_to.
 */
public class VipBean {
    private int is_member;
    private String time_to;

    public int getIs_member() {
        return is_member;
    }

    public String getTime_to() {
        return time_to;
    }
}
