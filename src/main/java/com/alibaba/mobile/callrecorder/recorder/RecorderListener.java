package com.alibaba.mobile.callrecorder.recorder;

/**
 * Lifecycle callbacks of a recorder. onRecordStop comes once the file is closed.
 */
public interface RecorderListener {
    void onRecordStart(Recorder recorder);

    void onRecordStop(Recorder recorder);

    void onRecordError(Recorder recorder);
}
