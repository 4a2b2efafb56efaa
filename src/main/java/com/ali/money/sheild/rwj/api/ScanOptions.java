package com.ali.money.sheild.rwj.api;

import com.alibaba.wlc.zeus.ScanParams;

/**
 * 提供发起扫描所需的所有参数。
 */
public class ScanOptions extends ScanParams {

}
