package com.alibaba.analytics.core.model;

/**
 * Stand-in for the analytics SDK (not available): fields of an analytics log record.
 */
public enum LogField {
    PAGE, EVENTID, ARG1, ARG2, ARG3, ARGS
}
