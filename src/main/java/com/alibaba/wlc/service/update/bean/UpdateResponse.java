package com.alibaba.wlc.service.update.bean;

/**
 * Pattern update answer; data is the Base64 patch.
 */
public class UpdateResponse {

    public UpdateType type;
    public String data;
    public int removeds;
    public int updateds;
    public long timestamp;
}
