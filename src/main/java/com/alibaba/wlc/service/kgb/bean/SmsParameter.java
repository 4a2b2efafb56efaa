package com.alibaba.wlc.service.kgb.bean;

public class SmsParameter implements Cloneable {

    @Override
    public SmsParameter clone() throws CloneNotSupportedException {
        return (SmsParameter) super.clone();
    }
}
