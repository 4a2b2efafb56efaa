/*
 * Declares the JNI entry points of the native_media library. The static initializer loads that
 * library when the class is first used, so every native method needs it present. The LAME methods
 * are public for LameEncoder. The private AudioRecord configuration pair is reached only through
 * startAudioRecordConfig and fixAudioRecordStop, which log and then delegate.
 */
package com.alibaba.mobile.callrecorder.Encode;

import android.content.Context;
import android.media.AudioRecord;
import android.util.Log;

public class NativeMedia {
    // lame initialization
    public static native void LameInit(int pcmSampleRate, int channel, int mp3SampleRate, int mode, int quality);
    // lame file close
    public static native void LameClose();
    // lame encode
    public static native int LameEncode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);
    // lame flush
    public static native int LameFlush(byte[] mp3buf);

    private static native int startConfig(Context context, AudioRecord record, int pcmBufferSize);
    private static native void endConfig();

    static {
        // Runs once on class initialization, before any native method here can be called.
        System.loadLibrary("native_media");
    }

    public static int startAudioRecordConfig(Context context, AudioRecord record, int pcmBufferSize) {
        int ret =  startConfig(context, record, pcmBufferSize);
        Log.d("NativeMedia", "startAudioRecordConfig, ret: " + ret);

        // Returns the native result unchanged; only the native side gives it meaning.
        return ret;
    }

    public static void fixAudioRecordStop() {
        Log.d("NativeMedia", "fixAudioRecordStop");
        endConfig();
    }
}
