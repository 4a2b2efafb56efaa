/*
 * Plain holder for one recording's metadata: audio parameters, output path, call number and
 * direction, start and end times, size and duration, filled during recording and read when saving.
 */
package com.alibaba.mobile.callrecorder.recorder;

import com.alibaba.mobile.callrecorder.Encode.PCMFormat;

public class RecordFile {
    public long startTime;
    public long endTime;
    public int size;
    public String filePath;
    public int channels;
    public int sampleRate;
    public int bitRate;
    public int bufferSize;
    public int frameSize;
    public String number;
    public boolean incoming;
    public long duration;
    public PCMFormat format;
}
