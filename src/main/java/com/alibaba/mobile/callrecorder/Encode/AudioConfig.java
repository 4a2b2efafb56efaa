/*
 * Holds shared recording settings: a changeable sample rate and bit rate, and a fixed 16-bit PCM
 * format.
 */
package com.alibaba.mobile.callrecorder.Encode;

public class AudioConfig {
    public static int sampleRate = 22050;
    public static final PCMFormat format = PCMFormat.PCM_16BIT;
    public static int bitRate = 8;
}
