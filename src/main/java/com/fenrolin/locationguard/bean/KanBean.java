/*
 * Holds one guardian's uuid, name and phone; with no setters, it is only read after being filled.
 */
package com.fenrolin.locationguard.bean;

/**
 * A person who guards the user.
 */
public class KanBean {
    private String uuid;
    private String name;
    private String phone;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
