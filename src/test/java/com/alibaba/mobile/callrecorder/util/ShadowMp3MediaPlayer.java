package com.alibaba.mobile.callrecorder.util;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the platform's MP3 decoder under the Robolectric host, whose MediaPlayer knows no
 * media of its own: a file path is read as MPEG audio Layer III frames, and the player then reports
 * the duration those frames hold. A file with no whole frame fails as a real player does, with an
 * IOException. The recorder reads its recordings' durations (FileUtils2.getAudioDuration) and plays
 * them through this.
 */
@Implements(MediaPlayer.class)
public class ShadowMp3MediaPlayer extends ShadowMediaPlayer {
    private static final int[] RATES = {44100, 48000, 32000};
    private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        long duration = new File(path).isFile() ? durationMs(new File(path), false) : -1;
        if (duration <= 0) {
            throw new IOException("no MPEG audio in " + path);
        }
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) duration, 0));
        super.setDataSource(path);
    }

    /**
     * The duration in ms of the whole frames at the start of the file (a file still being written
     * ends in part of a frame). Strict: -1 unless the file is whole frames from end to end.
     */
    public static long durationMs(File file, boolean strict) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        int i = 0;
        long samples = 0;
        int rate = 1;
        while (i + 4 <= b.length) {
            int h = ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
            int version = (h >>> 19) & 3;
            int bitrateIndex = (h >>> 12) & 15;
            int rateIndex = (h >>> 10) & 3;
            if ((h >>> 21) != 0x7ff || ((h >>> 17) & 3) != 1 || version == 1 || bitrateIndex == 0
                    || bitrateIndex == 15 || rateIndex == 3) {
                break;
            }
            int frameRate = RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samplesPerFrame = version == 3 ? 1152 : 576;
            int next = i + samplesPerFrame / 8 * (version == 3 ? KBPS_V1 : KBPS_V2)[bitrateIndex] * 1000 / frameRate
                    + ((h >>> 9) & 1);
            if (next > b.length) {
                break;
            }
            i = next;
            rate = frameRate;
            samples += samplesPerFrame;
        }
        return samples == 0 || (strict && i != b.length) ? -1 : samples * 1000 / rate;
    }
}
