package com.alibaba.wlc.service.url.bean;

public class UrlResult {
}
