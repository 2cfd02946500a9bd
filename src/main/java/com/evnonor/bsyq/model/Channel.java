/*
 * Holds one tab as a plain bean: id and name are read back through getters, while priority is only
 * set and stays 0 until setPriority runs.
 */
package com.evnonor.bsyq.model;

/**
 * A category tab of the home navigation bar.
 */
public class Channel {

    private int id;
    private String name;
    private int priority;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
