package com.alibaba.mobile.callrecorder.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.alibaba.mobile.callrecorder.Encode.AudioConfig;
import com.alibaba.mobile.callrecorder.Encode.LameEncoder;
import com.alibaba.mobile.callrecorder.Encode.NativeMedia;
import com.alibaba.mobile.callrecorder.settings.RecorderSettings;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the call audio with AudioRecord and writes it as MP3 through LameEncoder to
 * getConfig().filePath. Mode 21 and above (the adapter config's default) wraps the capture in the
 * native AudioRecord config; quality 0 uses AudioConfig.bitRate, quality 1 the voice memo rate.
 */
public class BaseRecorder implements Recorder {
    private final Context context;
    private final int mode;
    private final RecordFile config = new RecordFile();
    private RecorderListener listener;
    private volatile boolean recording;

    public BaseRecorder(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        config.channels = 1;
        config.sampleRate = AudioConfig.sampleRate;
        config.format = AudioConfig.format;
        config.bitRate = new RecorderSettings(context).getRecordingQuality() == 0 ? AudioConfig.bitRate : 32;
        config.bufferSize = AudioRecord.getMinBufferSize(config.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                config.format.getEncoding());
        config.frameSize = config.bufferSize / 2;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public RecordFile getConfig() {
        return config;
    }

    public void start3() {
        try {
            final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_CALL, config.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, config.format.getEncoding(), config.bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                throw new IllegalStateException("AudioRecord not initialized");
            }
            final FileOutputStream out = new FileOutputStream(config.filePath);
            if (mode >= 21) {
                NativeMedia.startAudioRecordConfig(context, audioRecord, config.bufferSize);
            }
            LameEncoder.init(config.sampleRate, config.channels, config.sampleRate, config.bitRate, 7);
            audioRecord.startRecording();
            recording = true;
            new Thread("call-recorder") {
                @Override
                public void run() {
                    capture(audioRecord, out);
                }
            }.start();
            listener.onRecordStart(this);
        } catch (Throwable e) {
            Log.w("BaseRecorder", "start failed: " + e);
            listener.onRecordError(this);
        }
    }

    private void capture(AudioRecord audioRecord, FileOutputStream out) {
        short[] buffer = new short[config.frameSize];
        byte[] mp3buffer = new byte[(int) (7200 + buffer.length * 1.25)];
        boolean failed = false;
        try {
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    int encoded = LameEncoder.encode(buffer, buffer, read, mp3buffer, mp3buffer.length);
                    if (encoded > 0) {
                        out.write(mp3buffer, 0, encoded);
                    }
                }
            }
            int encoded = LameEncoder.flush(mp3buffer, mp3buffer.length);
            if (encoded > 0) {
                out.write(mp3buffer, 0, encoded);
            }
        } catch (IOException e) {
            failed = true;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                failed = true;
            }
            LameEncoder.close();
            audioRecord.stop();
            if (mode >= 21) {
                NativeMedia.fixAudioRecordStop();
            }
            audioRecord.release();
        }
        if (failed) {
            listener.onRecordError(this);
        } else {
            listener.onRecordStop(this);
        }
    }

    @Override
    public void stop() {
        recording = false;
    }
}
