/*
 * One membership tier, read only; price and days are kept as text, so any sum or comparison must
 * parse them first.
 */
package com.fenrolin.locationguard.bean;

/**
 * A membership price tier.
 */
public class PayBean {
    private String guige_name;
    private String price;
    private String days;
    private String description;

    public String getGuige_name() {
        return guige_name;
    }

    public String getPrice() {
        return price;
    }

    public String getDays() {
        return days;
    }

    public String getDescription() {
        return description;
    }
}
