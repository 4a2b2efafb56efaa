package com.alibaba.wlc.service.update.bean;

public class UpdateParameter {

    public boolean checkOnly;
    public long timestamp;
}
