package com.alibaba.motu.crashreporter;

/**
 * Empty marker interface.
 */
public interface CrashReporterMarker {
}
