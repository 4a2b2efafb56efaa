package com.alibaba.wlc.service.app.bean;

public class SegmentInfo {
}
