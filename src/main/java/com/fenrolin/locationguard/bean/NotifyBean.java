package com.fenrolin.locationguard.bean;

/**
 * A message in the message center; is_effective 1 while a guard request waits for an answer.
 */
public class NotifyBean {
    private String uuid;
    private String comments;
    private String time;
    private int is_effective;
    private String phone_user;

    public String getUuid() {
        return uuid;
    }

    public String getComments() {
        return comments;
    }

    public String getTime() {
        return time;
    }

    public int getIs_effective() {
        return is_effective;
    }

    public void setIs_effective(int is_effective) {
        this.is_effective = is_effective;
    }

    public String getPhone_user() {
        return phone_user;
    }
}
