/*
 * Plain holder for the pattern data's timestamp and version number, both zero until set.
 */
package com.alibaba.wlc.zeus;

public class PatternInfo {
    private long timestamp = 0;
    private int version = 0;

    public long getTimestamp() { return timestamp; }
    public int getVersion() { return version; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setVersion(int version) { this.version = version; }
};
