/*
 * Holds a shared string constant used as the cloud-scan hint.
 */
package com.alibaba.wlc.zeus;

public class Const {
    public static final String CLOUD_SCAN_HINT = "com.alibaba.wlc.zeus/CLOUD_SCAN_BEGIN";
}
