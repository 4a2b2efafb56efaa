package com.alibaba.wlc.service.kgb.bean;

public class AppParameter implements Cloneable {

    @Override
    public AppParameter clone() throws CloneNotSupportedException {
        return (AppParameter) super.clone();
    }
}
