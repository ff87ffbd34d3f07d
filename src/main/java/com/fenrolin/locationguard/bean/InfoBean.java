package com.fenrolin.locationguard.bean;

/**
 * The newest unread message (count 1 when there is one).
 */
public class InfoBean {
    private int count;
    private String uuid;
    private String comments;

    public int getCount() {
        return count;
    }

    public String getUuid() {
        return uuid;
    }

    public String getComments() {
        return comments;
    }
}
