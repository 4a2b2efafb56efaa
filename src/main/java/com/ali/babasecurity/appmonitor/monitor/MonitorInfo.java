/*
 * Plain holder for one named string value, both fields defaulting to empty rather than null.
 */
package com.ali.babasecurity.appmonitor.monitor;

public class MonitorInfo {

    public String name = "";// 信息名称
    public String value = "";// 信息值

    public MonitorInfo(){}

}
