package com.alibaba.wlc.service.kgb.bean;

public class UrlParameter implements Cloneable {

    @Override
    public UrlParameter clone() throws CloneNotSupportedException {
        return (UrlParameter) super.clone();
    }
}
