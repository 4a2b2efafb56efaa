/*
 * Wraps the native LAME calls behind static methods and a static initialized flag. init hands its
 * settings to native code only once; later calls just log an error until close clears the flag. A
 * new init must therefore follow each close. encode and flush write into the caller's mp3 buffer
 * and return the byte count the native call reports.
 */
package com.alibaba.mobile.callrecorder.Encode;

import android.util.Log;

public class LameEncoder {

    /** Whether the encoder has been initialized. */
    private static boolean initialized = false;


    /**初始化lame库*/
    public static void init(
            int pcmSampleRate,
            int channel,
            int mp3SampleRate,
            int mode,
            int quality) {
        if (!initialized) {
            initialized = true;
            NativeMedia.LameInit(pcmSampleRate, channel, mp3SampleRate, mode, quality);
        } else {
            Log.e("Lame", "Lame has been inited");
        }
    }


    /**
     * 对语音进行编码
     * @return  实际编码后的字节数
     */
    public static synchronized int encode(short[] pcmDataLeft, short[] pcmDataRight, int samples, byte[] mp3buf, int length) {
        // Static synchronized, so concurrent encode calls run one at a time on the class lock.
        return NativeMedia.LameEncode(pcmDataLeft, pcmDataRight, samples, mp3buf);
    }


    public static int flush(byte[] mp3buf, int length) {
        return NativeMedia.LameFlush(mp3buf);
    }

    public static void close() {
        NativeMedia.LameClose();
        initialized = false;
    }

}
