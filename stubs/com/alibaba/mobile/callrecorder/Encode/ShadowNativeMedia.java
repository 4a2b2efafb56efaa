package com.alibaba.mobile.callrecorder.Encode;

import android.content.Context;
import android.media.AudioRecord;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import javax.sound.sampled.AudioFormat;

/**
 * Stands in for libnative_media.so (the LAME MP3 encoder behind NativeMedia) under the Robolectric
 * host: the native methods hand on to jump3r, the pure-Java LAME port. The fourth LameInit
 * argument is the bitrate in kbps, as its callers pass it. The AudioRecord config calls have no
 * native audio path to adjust on the host and report 0.
 */
@Implements(NativeMedia.class)
public class ShadowNativeMedia {
    private static LameEncoder encoder;
    private static int channels;

    @Implementation
    protected static void __staticInitializer__() {
        // the real class loads libnative_media here
    }

    @Implementation
    protected static void LameInit(int pcmSampleRate, int channel, int mp3SampleRate, int mode, int quality) {
        channels = channel;
        encoder = new LameEncoder(new AudioFormat(pcmSampleRate, 16, channel, true, false), mode,
                channel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    @Implementation
    protected static int LameEncode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            p = put(pcm, p, bufferLeft[i]);
            if (channels == 2) {
                p = put(pcm, p, bufferRight[i]);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    private static int put(byte[] pcm, int p, short sample) {
        pcm[p] = (byte) sample;
        pcm[p + 1] = (byte) (sample >> 8);
        return p + 2;
    }

    @Implementation
    protected static int LameFlush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    @Implementation
    protected static void LameClose() {
        encoder.close();
        encoder = null;
    }

    @Implementation
    protected static int startConfig(Context context, AudioRecord record, int pcmBufferSize) {
        return 0;
    }

    @Implementation
    protected static void endConfig() {
    }

    @Resetter
    public static void reset() {
        encoder = null;
    }
}
