package com.alibaba.mobile.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.Encode.LameEncoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;

/**
 * Test input for the recorder: granted permissions and a microphone that hands out a
 * 440 Hz tone in real time.
 */
public final class RecorderHost {
    private RecorderHost() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS);
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    private long n;

                    @Override
                    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                        int rate = record.getSampleRate();
                        for (int i = 0; i < size; i++, n++) {
                            data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / rate));
                        }
                        try {
                            Thread.sleep(size * 1000L / rate);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        return size;
                    }
                };
            }
        });
        return app;
    }

    /** Waits until the recording thread has closed the (single, shared) MP3 encoder. */
    public static void awaitEncoderClosed() throws Exception {
        java.lang.reflect.Field initialized = LameEncoder.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        for (int i = 0; i < 100 && initialized.getBoolean(null); i++) {
            Thread.sleep(50);
        }
    }

    /** The shown TextView under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets ms of real time pass while the main looper runs what falls due. */
    public static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
