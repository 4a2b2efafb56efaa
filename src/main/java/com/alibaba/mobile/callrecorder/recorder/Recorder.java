package com.alibaba.mobile.callrecorder.recorder;

/**
 * A call recorder driven by RecorderManager.
 */
public interface Recorder {
    void stop();
}
