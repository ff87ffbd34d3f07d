package com.fenrolin.locationguard.bean;

import java.io.Serializable;

/**
 * A guarded person (uuid of the relation, id_user and sid of the person, is_daoqi 1 once the
 * licence ran out) or an emergency contact (uuid, name, phone). Passed in an Intent extra.
 */
public class PersonBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uuid;
    private String id_user;
    private String name;
    private String phone;
    private long sid;
    private int is_daoqi;

    public String getUuid() {
        return uuid;
    }

    public String getId_user() {
        return id_user;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public long getSid() {
        return sid;
    }

    public int getIs_daoqi() {
        return is_daoqi;
    }
}
