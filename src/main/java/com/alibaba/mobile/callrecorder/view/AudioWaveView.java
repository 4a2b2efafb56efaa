/*
 * Records mono microphone audio at 22050 Hz on a background AsyncTask, encodes it to MP3 through
 * LameEncoder into a file under the voice recordings directory, and draws a scrolling waveform of
 * the captured samples on a SurfaceView. start() builds the paints and launches RecordTask, while
 * stop(), pause() and resume() only flip the volatile flags that the task's read loop polls. The
 * worker thread adds every sampleStep-th PCM value to the shared samples list under its lock and
 * calls publishProgress. onProgressUpdate then runs on the UI thread, trims that list to what fits
 * the view, copies it and draws the copy. The task also writes the start time and output path into
 * the FileRecord it was given.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.view.SurfaceView;

import com.alibaba.mobile.callrecorder.Encode.LameEncoder;
import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.model.FileRecord;
import com.alibaba.mobile.callrecorder.util.FileUtils2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AudioWaveView {

    private Canvas canvas;
    private Context context;
    /**
     * Stride used to thin each read buffer into samples; a read of 1000 shorts at step 30 keeps
     * indices 0, 30, …, 990, which is 34 values.
     */
    public int sampleStep = 30;
    /**
     * Overwritten on every drawWave call as 32767 / (view height - reservedHeight); a 600 px view
     * gives 32767 / 500 = 65 by integer division.
     */
    public int amplitudeScale = 1;
    public int displayOffset = 0;
    /**
     * Minimum milliseconds between two redraws; progress updates that arrive sooner are dropped
     * without drawing.
     */
    private int refreshIntervalMs = 5;
    /**
     * Horizontal spacing between drawn samples, which also caps how many are kept: 540 px right of
     * centerX at 0.2 px each allows 2700 samples.
     */
    private float pixelsPerSample = (float)0.2;
    private Paint wavePaint;
    private Paint centerLinePaint;
    private int centerX;
    /**
     * Shared by the recording thread and the UI thread, so every read or write is made inside
     * synchronized (samples).
     */
    private ArrayList<Short> samples = new ArrayList();
    /**
     * Outer loop condition of the recorder; cleared by stop() or by any throwable, and drawWave
     * draws nothing once it is false.
     */
    public volatile boolean isRecording = false;;
    private int reservedHeight;
    /**
     * Inner loop condition; while it is true no audio is read or encoded, and the outer loop only
     * rechecks isRecording.
     */
    private volatile boolean isPaused = false;
    long lastUpdateTime;
    /**
     * Count returned by the last AudioRecord.read; a zero or negative value adds no samples and
     * skips encoding.
     */
    private int readCount;


    /**
     * isRecording is set before the task starts so its outer loop does not end at once, and
     * context is set before initPaints, which reads colors through it.
     */
    public void start(FileRecord recordInfo, SurfaceView waveView, int centerX, Context context) {
        this.isRecording = true;
        this.context = context;
        this.initPaints();
        new RecordTask(recordInfo, waveView, this.wavePaint)
            .execute(new Object[0]);
        this.centerX = centerX;
    }

    public void initPaints() {
        this.centerLinePaint = new Paint();
        this.centerLinePaint.setColor(this.context.getResources().getColor(R.color
                        .record_wave_vertical_center_line));
        this.wavePaint = new Paint();
        this.wavePaint.setColor(this.context.getResources().getColor(R.color.record_wave_color));
        this.wavePaint.setStrokeWidth(2.0f);
        this.wavePaint.setAntiAlias(true);
        this.wavePaint.setFilterBitmap(true);
        this.wavePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Setting isPaused as well lets the inner read loop end, so the outer loop sees isRecording
     * false, flushes the encoder and closes the file.
     */
    public void stop() {
        this.isRecording = false;
        this.isPaused = true;
    }

    public void pause() {
        this.isPaused = true;
    }

    public void resume() {
        this.isPaused = false;
    }

    class RecordTask extends AsyncTask<Object, Object, Object> {
        private FileRecord recordInfo;
        private Paint linePaint;
        private SurfaceView waveView;

        /**
         * Runs on the caller's thread and clears samples, so a new recording's waveform starts
         * empty instead of continuing the previous one.
         */
        public RecordTask(FileRecord recordInfo, SurfaceView waveView, Paint wavePaint) {
            this.recordInfo = recordInfo;
            this.waveView = waveView;
            AudioWaveView.this.reservedHeight = 100;
            linePaint = wavePaint;
            samples.clear();
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                FileUtils2.createNoMediaDir(RecordMode.voiceRecordingsDir);

                int sampleRate = 22050;
                // The same minimum size is used for the AudioRecord buffer in bytes and for the
                // short read buffer in elements.
                int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_DEFAULT, minBufferSize);
                try {
                // If the recorder failed to initialize, nothing is recorded and no file is
                // created, but release in the outer finally still runs.
                if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    recordInfo.timestamp = System.currentTimeMillis();
                    // The current time in the file name keeps repeated recordings with the same
                    // fileName from overwriting each other.
                    recordInfo.filePath = RecordMode.voiceRecordingsDir + recordInfo.fileName + "_" + System.currentTimeMillis() + ".mp3";
                    FileOutputStream fos = new FileOutputStream(recordInfo.filePath);
                    try {

                    int maxRecordInSeconds    = 3600 * 2;
                    double lameLibEncodeBufferSizeCoeff    = 1.25;
                    // Worked value: with a minBufferSize of 2000 this is 2000 * 2 * 1.25 + 7200 =
                    // 12200 bytes for each encoder output chunk.
                    final int BUFFER_SIZE = (int) (minBufferSize * 2 * lameLibEncodeBufferSizeCoeff + maxRecordInSeconds);
                    byte[] mp3buffer = new byte[BUFFER_SIZE];
                    int bitRate = 32;
                    // The encoder must be set up before the loop's encode calls and is closed
                    // again in the finally block below.
                    LameEncoder.init(sampleRate, 1, sampleRate, bitRate, 7);

                    short[] buffer = new short[minBufferSize];
                    audioRecord.startRecording();

                    while (AudioWaveView.this.isRecording) {
                        // Each pass reads one buffer, records a thinned copy for drawing, asks the
                        // UI thread to redraw, then encodes the same PCM to MP3.
                        while (!isPaused) {
                            readCount = audioRecord.read(buffer, 0, buffer.length);
                            synchronized (samples) {
                                for (int i = 0; i < readCount; i += sampleStep) {
                                    samples.add(Short.valueOf(buffer[i]));
                                }
                            }
                            publishProgress();

                            //write data to file
                            if(readCount > 0){
                                int encResult = LameEncoder.encode(buffer, buffer, readCount, mp3buffer, BUFFER_SIZE);
                                if (encResult > 0) {
                                    try {
                                        fos.write(mp3buffer, 0, encResult);
                                    } catch (IOException e) {
                                        // Rethrowing sends the write failure to the outer catch,
                                        // which ends recording after the finally blocks close the
                                        // file and encoder.
                                        throw e;
                                    }
                                }
                            }
                        }
                    }

                    // Writes whatever the encoder still holds after the last buffer; a failure
                    // here is only printed and the file is still closed.
                    int encResult = LameEncoder.flush(mp3buffer, BUFFER_SIZE);
                    if (encResult > 0) {
                        try {
                            fos.write(mp3buffer, 0, encResult);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    LameEncoder.close();
                    }

                    // Reached only on the normal path; release in the enclosing finally runs on
                    // every path, including failures.
                    audioRecord.stop();

                }
                } finally {
                    audioRecord.release();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Clearing the flag stops drawWave from painting after a failure, such as a file
                // that cannot be opened.
                AudioWaveView.this.isRecording = false;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Throttles redraws by wall-clock time, so bursts of progress calls do at most one
            // draw per refreshIntervalMs.
            if (new Date().getTime() - AudioWaveView.this.lastUpdateTime >= refreshIntervalMs) {
                ArrayList disSamples = new ArrayList();
                synchronized (samples) {
                    if (samples.size() == 0)
                        return;
                    // Drops the oldest samples from the front until the count fits the span right
                    // of centerX divided by pixelsPerSample.
                    while ((samples.size() > (waveView.getWidth() - centerX) / AudioWaveView.this.pixelsPerSample)
                            && (samples.size() != 0)) {
                        samples.remove(0);
                    }
                    // Drawing works on this copy outside the lock, so the recording thread is not
                    // blocked while the frame is painted.
                    disSamples = (ArrayList<Short>) samples.clone();
                }
                drawWave(disSamples, waveView.getHeight() / 2);
                lastUpdateTime = new Date().getTime();
            }
            super.onProgressUpdate(values);
        }

        void drawWave(ArrayList<Short> paintSamples, int center) {
            if (!AudioWaveView.this.isRecording) {
                return;
            }
            AudioWaveView.this.amplitudeScale = (32767 / (waveView.getHeight() - AudioWaveView.this.reservedHeight));

            // lockCanvas returns null when the surface is not ready; that frame is then skipped
            // and nothing needs unlocking.
            AudioWaveView.this.canvas = waveView.getHolder().lockCanvas(new Rect(0, 0, waveView.getWidth(), waveView.getHeight()));
            if (AudioWaveView.this.canvas == null) {
                return;
            }
            canvas.drawColor(AudioWaveView.this.context.getResources().getColor(R.color.white));
            canvas.drawLine(centerX, 0.0f, centerX, waveView.getHeight(), centerLinePaint);

            for (int i = 0; i < paintSamples.size(); i++) {
                // Integer division by amplitudeScale, then offset from the middle; with height
                // 600, scale 65 and a sample of 6500 this is 100 + 300 = 400, and the line runs
                // from y 400 to 600 - 400 = 200.
                float topPointF = paintSamples.get(i).shortValue() / amplitudeScale + center;
                float sub = 0;
                sub = pixelsPerSample * i;
                // Samples lie 0.2 px apart from the left edge; any sample whose position would
                // reach centerX from the right is pinned at x = width - centerX.
                if (waveView.getWidth() - (i - 1) * pixelsPerSample <= centerX) {
                    sub = waveView.getWidth() - centerX;
                }
                canvas.drawLine(sub, topPointF, sub, waveView.getHeight() - topPointF, linePaint);
            }
            // Posts the frame and releases the canvas locked above; every non-null lock must be
            // paired with this call.
            waveView.getHolder().unlockCanvasAndPost(AudioWaveView.this.canvas);
        }
    }
}
