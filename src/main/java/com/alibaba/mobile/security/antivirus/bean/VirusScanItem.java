/*
 * Plain holder of a count with a title and summary, without behaviour.
 */
package com.alibaba.mobile.security.antivirus.bean;

public class VirusScanItem {
    public int count;
    public String title;
    public String summary;
}
