package com.alibaba.wlc.service.sms.bean;

public enum SmsType {
}
