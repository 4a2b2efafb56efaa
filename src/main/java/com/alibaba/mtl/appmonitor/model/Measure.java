package com.alibaba.mtl.appmonitor.model;

/**
 * A named measure of a monitor point. A bean, so it is stored as JSON.
 */
public class Measure {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
