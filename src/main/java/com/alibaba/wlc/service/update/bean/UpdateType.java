package com.alibaba.wlc.service.update.bean;

public enum UpdateType {
    NoNeedUpdate,
    NormalUpdate
}
