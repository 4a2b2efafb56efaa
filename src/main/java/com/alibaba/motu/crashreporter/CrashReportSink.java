/*
 * Receiver of crash records, with or without device info, identified by a name.
 */
package com.alibaba.motu.crashreporter;

public interface CrashReportSink {

    void register(CrashRecord record);

    void registerWithFlag(boolean collectDeviceInfo, CrashRecord record);

    String getName();
}
