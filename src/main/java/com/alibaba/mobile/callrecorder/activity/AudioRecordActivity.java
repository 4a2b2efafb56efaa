/*
 * Records a voice memo. About half a second after the screen opens, recording starts through
 * AudioWaveView, which draws onto the wave surface, while a 100 ms timer drives the elapsed-time
 * label and scrolls the time axis. Button clicks, dialog buttons and timer ticks only post
 * messages, and the main-thread handler applies every change to state, position and recorder in
 * the order they were posted. The state field moves between none, recording, paused and stopped,
 * plus two dialog variants that remember whether recording or pause was active when the exit
 * dialog opened. Stopping posts a stop message and then either saves at once or asks for a name;
 * saving stores the record through RecordDao, advances the name counter and closes the screen.
 */
package com.alibaba.mobile.callrecorder.activity;

import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.adapter.TimeAxisAdapter;
import com.alibaba.mobile.callrecorder.model.FileRecord;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.util.DisplayUtils;
import com.alibaba.mobile.callrecorder.util.FileUtils2;
import com.alibaba.mobile.callrecorder.util.PermissionUtils;
import com.alibaba.mobile.callrecorder.util.RecorderSettings;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.callrecorder.view.AudioWaveView;
import com.alibaba.mobile.callrecorder.view.MutilButtonTitle;
import com.alibaba.mobile.callrecorder.view.VoiceStopDialog;
import com.alibaba.mobile.callrecorder.view.WaveSurfaceView;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseFragmentActivity;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.alibaba.mobile.security.libui.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Null until startRecording and again after MSG_STOP; together with its isRecording flag it
     * decides whether the record button starts a recording or toggles pause.
     */
    private AudioWaveView audioRecorder;
    private MutilButtonTitle titleBar;
    private TextView fileNameView,timeView, descView;
    private IconTextView recordButton, stopButton;
    private RecyclerView timeAxis;
    private WaveSurfaceView waveSurfaceView;
    /**
     * Created fresh by each startRecording; MSG_SAVE fills in its name, duration and size before
     * inserting it.
     */
    private FileRecord recordFile;
    private float density;
    private int screenWidth;
    /**
     * Elapsed recording time in milliseconds, -1 until startRecording sets it to 0; pausePosition
     * holds the value across a pause and is copied back on resume.
     */
    private int playPosition = -1, pausePosition = 0;
    private int state = STATUS_NONE;
    /**
     * Volatile because it is created on timerThread but cancelled from onDestroy on the main
     * thread.
     */
    private volatile Timer timer;


    private static final int STATUS_NONE = 0;
    private static final int STATUS_RECORDING = 1;
    private static final int STATUS_PAUSE =2;
    private static final int STATUS_STOP = 3;
    /**
     * The action-sheet states mark that the exit dialog is open and remember whether to return to
     * recording or to pause if it is cancelled.
     */
    private static final int STATUS_RECORDING_ACTIONSHEET = 4;
    private static final int STATUS_PAUSE_ACTIONSHEET = 5;

    private final static int MSG_REFRESH_TIME = 1;
    private final static int MSG_STOP = 2;
    private final static int MSG_SAVE = 3;
    private final static int MSG_PAUSE = 4;
    private final static int MSG_CONTIUNE = 5;
    private final static int MSG_ACTIONSHEET_SHOW = 6;
    private final static int MSG_ACTIONSHEET_HIDE = 7;
    private final static int MSG_START = 8;


    /**
     * Created on the main thread, so every transition below runs there, one message at a time, in
     * posting order.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_START:
                    startRecording();
                    break;
                case MSG_REFRESH_TIME://更新时间
                    // Before the first start the label and axis are reset; while paused, stopped
                    // or behind a dialog, a tick changes nothing.
                    if (playPosition == -1) {
                        timeView.setText("00:00:00");
                        timeAxis.scrollToPosition(0);
                    }else if (state == STATUS_RECORDING) {
                        // Each 100 ms tick adds 100 ms and scrolls a tenth of one axis segment, so
                        // a segment spans one second; at 1500 ms the label is formatted from 1
                        // whole second.
                        playPosition += 100;
                        timeAxis.scrollBy(getResources().getDimensionPixelSize(R.dimen.record_time_axis_length)/10, 0);
                        timeView.setText(TimeUtils.formatHms(playPosition/1000));
                    }
                    break;
                case MSG_STOP://停止
                    if(audioRecorder != null){
                        // Setting the stopped state before releasing the recorder turns later
                        // ticks into no-ops and makes the stop button ignore presses.
                        state = STATUS_STOP;
                        audioRecorder.stop();
                        audioRecorder = null;
                    }
                    break;
                case MSG_PAUSE:
                    state = STATUS_PAUSE;
                    pausePosition = playPosition;
                    recordButton.setText(R.string.icon_play);
                    if(audioRecorder != null){
                        audioRecorder.pause();
                        updateRecordingState(true);
                    }
                    break;
                case MSG_CONTIUNE:
                    state = STATUS_RECORDING;
                    playPosition = pausePosition;
                    recordButton.setText(R.string.icon_checkbox_4);
                    if(audioRecorder != null){
                        audioRecorder.resume();
                        updateRecordingState(false);
                    }
                    break;
                case MSG_ACTIONSHEET_SHOW:
                    // The exit dialog pauses recording without changing the button icon; a session
                    // that is already paused only has its state tagged.
                    if (state == STATUS_RECORDING) {
                        state = STATUS_RECORDING_ACTIONSHEET;
                        pausePosition = playPosition;
                        if(audioRecorder != null){
                            audioRecorder.pause();
                            updateRecordingState(true);
                        }
                    } else if (state == STATUS_PAUSE) {
                        state = STATUS_PAUSE_ACTIONSHEET;
                        pausePosition = playPosition;
                        if(audioRecorder != null){
                            audioRecorder.pause();
                            updateRecordingState(true);
                        }
                    }
                    break;
                case MSG_ACTIONSHEET_HIDE:
                    // Cancelling restores the state held before the dialog: recording resumes, and
                    // a paused session stays paused.
                    if (state == STATUS_RECORDING_ACTIONSHEET) {
                        state = STATUS_RECORDING;
                        playPosition = pausePosition;
                        if(audioRecorder != null){
                            audioRecorder.resume();
                            updateRecordingState(false);
                        }
                    } else if (state == STATUS_PAUSE_ACTIONSHEET) {
                        state = STATUS_PAUSE;
                    }
                    break;
                case MSG_SAVE://保存录音
                    // When posted by the stop button this runs after MSG_STOP, so the recorder has
                    // already stopped before the file's duration and length are read.
                    if(recordFile != null){
                        // A null or empty name from the dialog keeps the generated name.
                        if(!TextUtils.isEmpty((CharSequence)msg.obj)){
                            recordFile.fileName = (String)msg.obj;
                        }
                        int fileLong = FileUtils2.getAudioDuration(recordFile.filePath);
                        int filesize = FileUtils2.getFileLength(recordFile.filePath);
                        // A file that is empty or reports a duration of 500 or less is not stored,
                        // but the counter still advances and the screen still closes.
                        if (filesize > 0 && fileLong > 500) {
                            // Duration and byte size are stored in the record's sampleRate and
                            // bitRate fields.
                            recordFile.sampleRate = fileLong;
                            recordFile.bitRate = filesize;
                            RecordDao.insertLocalRecord(recordFile);
                            Map<String, String> eventParams = new HashMap<String, String>();
                            eventParams.put("duration", String.valueOf(fileLong));
                            eventParams.put("size", String.valueOf(filesize));
                            eventParams.put("time", String.valueOf(System.currentTimeMillis()));
                            Statistics.onEvent("voice_rec_record_file_stat", eventParams);
                        }
                    }
                    RecorderSettings.incrementVoiceNum();
                    AudioRecordActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 录音时间跟新
     */
    private Thread timerThread;

    {
        // Started by startRecording; it only schedules the repeating tick, with no initial delay
        // and a 100 ms period, reusing an existing timer if one is set.
        timerThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // The position is advanced on the UI thread when the message
                                    // is handled.
                                    handler.sendEmptyMessage(MSG_REFRESH_TIME);
                                }
                            };
                            if(timer == null){
                                timer  = new Timer();
                            }
                            timer.schedule(timerTask, 0, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_record_activity_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width feeds both the time axis adapter and the recorder start offset, so it is
        // read before initViews.
        density = dm.density;
        screenWidth = dm.widthPixels;
        initViews();
        if(waveSurfaceView != null){
            waveSurfaceView.setLine_off(0);
            // Putting the surface on top with a translucent pixel format lets the wave draw over
            // the layout with a transparent background.
            waveSurfaceView.setZOrderOnTop(true);
            waveSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        state = STATUS_NONE;
        requestPermissions(PermissionUtils.REQ_CODE_6);
        // Recording starts on its own after 500 ms unless a record press or a back press removes
        // this message first.
        handler.sendEmptyMessageDelayed(MSG_START, 500);
    }

    private void initViews(){
        initTitleBar();
        fileNameView = (TextView)findViewById(R.id.tv_file_name);
        fileNameView.setText(generateFileName());
        timeView = (TextView)findViewById(R.id.tv_record_time);
        descView = (TextView)findViewById(R.id.tv_record_desc);
        recordButton = (IconTextView)findViewById(R.id.record_btn);
        recordButton.setOnClickListener(this);
        stopButton = (IconTextView)findViewById(R.id.record_stop);
        stopButton.setOnClickListener(this);
        timeAxis = (RecyclerView) findViewById(R.id.time_axis);
        timeAxis.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Half of the screen width minus 24 dp, the same value that startRecording passes to the
        // recorder.
        timeAxis.setAdapter(new TimeAxisAdapter((int)((screenWidth - DisplayUtils.dpToPx(24))/2F)));
        timeAxis.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops the axis from being scrolled by hand, so only the
                // timer moves it.
                return true;
            }
        });
        waveSurfaceView = (WaveSurfaceView) findViewById(R.id.sv_wave);
    }

    /**
     * 初始化顶部标题bar
     */
    private void initTitleBar(){
        titleBar = (MutilButtonTitle)findViewById(R.id.title);
        if(titleBar != null){
            titleBar.setTitleText(R.string.entry_voice_recorder);
            //设置返回按钮
            titleBar.setIconResIdByIndex(4, R.string.icon_back);
            titleBar.setListenerByIndex(4, new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    handleBack();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(MSG_START);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void handleBack(){
        // Before any recording there is nothing to lose, so the pending auto-start is cancelled
        // and the screen closes directly.
        if (state == STATUS_NONE) {
            handler.removeMessages(MSG_START);
            finish();
            return;
        }
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.exit_voice_record_dialog_title);//标题
        dialog.setMessage(R.string.exit_voice_record_dialog_content);//内容
        dialog.setButtons(
                R.string.call_record_dialog_btn_cancel,//确定取消
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel resumes whichever state MSG_ACTIONSHEET_SHOW saved.
                        handler.sendEmptyMessage(MSG_ACTIONSHEET_HIDE);
                        dialog.dismiss();
                    }
                },
                R.string.call_record_dialog_btn_ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming discards the recording: the recorder is stopped but MSG_SAVE
                        // is never posted, so no record is inserted.
                        handler.sendEmptyMessage(MSG_STOP);
                        dialog.dismiss();
                        AudioRecordActivity.this.finish();
                    }
                }
        );
        // Posted before the dialog is shown so recording is paused while the dialog is up.
        handler.sendEmptyMessage(MSG_ACTIONSHEET_SHOW);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.record_btn){//录音或暂停
            // With no active recorder the press starts recording at once and drops the pending
            // auto-start so it cannot start a second one.
            if(audioRecorder == null || !audioRecorder.isRecording){
                handler.removeMessages(MSG_START);
                startRecording();
            }else{
                if(state == STATUS_RECORDING){
                    handler.sendEmptyMessage(MSG_PAUSE);
                }else if(state == STATUS_PAUSE){
                    handler.sendEmptyMessage(MSG_CONTIUNE);
                }
            }
        } else if(id == R.id.record_stop){//停止
            // Ignored before the start, after a stop and while the exit dialog is open.
            if( state == STATUS_PAUSE || state == STATUS_RECORDING){
                // MSG_STOP is queued first, so the handler stops the recorder before MSG_SAVE
                // runs, whether MSG_SAVE is posted here or later by a dialog button.
                handler.sendEmptyMessage(MSG_STOP);
                if(!RecorderSettings.isStopDialogEnabled()){
                    handler.sendEmptyMessage(MSG_SAVE);
                }else{
                    showStopDialog();
                }
            }
        }
    }

    private void showStopDialog(){
        final VoiceStopDialog dialog = new VoiceStopDialog(AudioRecordActivity.this);
        dialog.setInputHint(generateFileName());
        dialog.setButtons(
                R.string.call_record_dialog_btn_cancel,//确定取消
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button keeps the generated name by sending MSG_SAVE without a name.
                        handler.sendEmptyMessage(MSG_SAVE);
                        dialog.dismiss();
                    }
                },
                R.string.call_record_dialog_btn_ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ticking the box turns this dialog off for later stops, which then save
                        // directly.
                        if (dialog.isNotAskChecked()) {
                            RecorderSettings.setStopDialogEnabled(false);
                        }
                        Message msg = AudioRecordActivity.this.handler.obtainMessage();
                        msg.what = MSG_SAVE;
                        msg.obj = dialog.getInputText();
                        AudioRecordActivity.this.handler.sendMessage(msg);
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Paused shows the waiting text with the time and description blinking; resumed restores the
     * recording text and stops the blinking.
     */
    private void updateRecordingState(boolean pause){
        if(descView != null){
            if(pause){
                descView.setText(getString(R.string.voice_recorder_waiting));
                startTwinkle(timeView);
                startTwinkle(descView);
            }else{
                descView.setText(getString(R.string.voice_recorder_recording));
                stopTwinkle(timeView);
                stopTwinkle(descView);
            }
        }
    }

    private String generateFileName(){
        // The number comes from a stored counter that MSG_SAVE increments, so the next recording
        // gets the next number.
        return "Rec_" + RecorderSettings.getVoiceNum();
    }

    private void startRecording(){
        // Any exception is only logged; if it is thrown before the state and icon are set, they
        // keep their previous values.
        try {
            recordFile = new FileRecord();
            recordFile.fileName = generateFileName();
            audioRecorder = new AudioWaveView();
            audioRecorder.displayOffset = waveSurfaceView.getHeight()/2;
            audioRecorder.start(recordFile, waveSurfaceView, (screenWidth - (int) DisplayUtils.dpToPx(24))/2, this);
            recordButton.setText(R.string.icon_checkbox_4);
            state = STATUS_RECORDING;
            // Starting from 0 lets the first tick skip the -1 reset branch and show 100 ms.
            playPosition = 0;
            timerThread.start();
        } catch (Exception e) {
            Log.w("AudioRecordActivity", "initAudio error");
        }
    }

    private void requestPermissions(int code) {
        // Runtime permission requests apply only from Android 6.0, and only the permissions still
        // missing are requested.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            ArrayList<String> limitPermission =  PermissionUtils.getMissingPermissions(this, PermissionUtils.RECORD_PERMISSIONS);
            int size =  limitPermission.size();
            if(size > 0){
                String [] permissions =  new String[size];
                for(int i= 0;i<size;i++){
                    permissions[i] = limitPermission.get(i);
                }
                ActivityCompat.requestPermissions(this, permissions, code);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PermissionUtils.REQ_CODE_6){
            boolean gotoSetting = false;
            for(int i =0;i<grantResults.length; i++){
                // A denied permission with no rationale to show is one the user has blocked from
                // further prompts, so the app settings screen is opened instead.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        &&  !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    gotoSetting = true;
                }
            }
            if(gotoSetting){
                PermissionUtils.openAppSettings(this);
            }
        }
    }

    private void startTwinkle(TextView textView) {
        if(textView != null){
            AlphaAnimation alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.twinkle_anim);
            textView.startAnimation(alphaAnimation);
        }
    }

    private void stopTwinkle(TextView textView) {
        if(textView != null){
            textView.clearAnimation();
        }
    }
}
