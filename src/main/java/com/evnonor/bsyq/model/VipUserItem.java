package com.evnonor.bsyq.model;

/**
 * A VIP customer (name and phone) of the white list.
 */
public class VipUserItem {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
