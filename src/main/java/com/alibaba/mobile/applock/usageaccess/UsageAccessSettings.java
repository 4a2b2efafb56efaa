package com.alibaba.mobile.applock.usageaccess;

/**
 * Type of ProcessChecker's settings field.
 */
public class UsageAccessSettings {
}
