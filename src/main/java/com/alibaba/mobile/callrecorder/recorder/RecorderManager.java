/*
 * Coordinates one call recording from request to saved entry. requestStart and requestStop post
 * messages to a Handler; in shake mode (mode 1) the start waits for an accelerometer spike, and
 * the Handler then asks RecordService, by record id, to start or stop. startRecording attaches a
 * listener to the record's recorder, fills its RecordFile and starts it. On stop, a timer task
 * measures the file one second later, then either deletes a too-short recording or inserts a valid
 * one through RecordDao, and posts toast, dialog and notification messages back to the Handler. A
 * self-reposting Handler message animates the recording icon until the success path removes it.
 */
package com.alibaba.mobile.callrecorder.recorder;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.activity.CallRecorderMainActivity;
import com.alibaba.mobile.callrecorder.activity.RecordEditNoteActivity;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.settings.RecorderSettings;
import com.alibaba.mobile.callrecorder.util.FileUtils2;
import com.alibaba.mobile.callrecorder.util.PermissionUtils;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.callrecorder.util.TimeUtils;
import com.alibaba.mobile.callrecorder.view.RecordSuccessConfirmDialog;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.pnf.dex2jar0;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RecorderManager {

    /**
     * Created lazily by getInstance and keeps the Context from the first call.
     */
    private static RecorderManager instance;
    /**
     * The in-progress notification and every cancel of it use RECORDING_NOTIFICATION_ID; the
     * post-call notification uses the separate SUCCESS_NOTIFICATION_ID.
     */
    public static int RECORDING_NOTIFICATION_ID = 0x100;
    public static int SUCCESS_NOTIFICATION_ID = 0x101;

    /**
     * Set while a shake listener is registered and cleared on unregister; registerSensor skips
     * registration while it is set.
     */
    private ShakeListener sensorListener;
    private Context context;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
     * every message below runs there in order, including those posted from the timer thread and
     * sensor callbacks.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            // Cases 0 to 3 are the Msg request codes written as literals: 0 direct start, 1 direct
            // stop, 2 start after a shake, 3 stop in shake mode.
            switch (msg.what) {
                case 0: {
                    CallRecord rr = (CallRecord) msg.obj;
                    if (rr.recorder == null) {
                        // The recorder is created on the first start only; a record that already
                        // has one reuses it.
                        rr.recorder = RecorderFactory.getInstance(context).createRecorder();
                    }
                    // The start itself is delegated to RecordService by record id; the recorder is
                    // not started here.
                    startRecordService(rr);
                    break;
                }

                case 1: {
                    CallRecord rr = (CallRecord) msg.obj;
                    // Without a recorder nothing was started, so the stop request is dropped.
                    if (rr.recorder != null) {
                        stopRecordService(rr);
                    }
                    break;
                }

                case 2: {
                    CallRecord rr = (CallRecord) msg.obj;
                    // One shake produces many accelerometer events over the threshold, each
                    // posting this message; dropping the queued copies and unregistering the
                    // listener means recording starts once.
                    removeMessages(Msg.MSG_REQUEST_START_BY_SHAKING);
                    unregisterSensor();
                    if (rr.recorder == null) {
                        rr.recorder = RecorderFactory.getInstance(context).createRecorder();
                    }
                    startRecordService(rr);
                    break;
                }

                case 3: {
                    CallRecord rr = (CallRecord) msg.obj;
                    if (rr.recorder != null) {
                        stopRecordService(rr);
                    }
                    break;
                }
                // msg.obj picks which of two icons to show; showRecordingNotification reposts this
                // message with the opposite value to keep alternating.
                case Msg.SHOW_RECORDING_NOTIFICATION:
                    try {
                        showRecordingNotification((Boolean) msg.obj);
                    } catch (Error e){
                        e.printStackTrace();
                    }
                    break;
                // obj is the phone number and arg1 the row id returned by RecordDao.insertRecord,
                // which the add-note action carries.
                case Msg.SHOW_SUCCESS_NOTIFICATION_4_INSERT:
                    try {
                        showSuccessNotification(true, (String) msg.obj, msg.arg1);
                    } catch(Exception e){

                    }
                    break;
                case Msg.SHOW_FAILED_NOTIFICATION: {
                    try {
                        Toast.makeText(AppContext.getContext(),
                                AppContext.getContext().getString(R.string.call_record_toast_record_fail),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    } catch (Error e) {
                    }
                    break;
                }
                case Msg.SHOW_RECORDE_CONFRIM: {
                    // The flag is cleared before the dialog starts, so the dialog appears at most
                    // once while the flag stays false, even if starting it throws.
                    if (RecorderUtils.isRecordConfirm()) {
                        try {
                            RecorderUtils.setRecordConfirm(false);
                            RecordSuccessConfirmDialog.start(AppContext.getContext());
                            Statistics.onEvent("callrecorder_outside_show");
                        } catch (Exception ex) {
                            Log.w("RecorderManager", "RecordSuccessConfirmDialog exception: " + ex.toString());
                        }
                    }
                    break;
                }
                case Msg.SHOW_RECORDING_TOAST_NOTIFICATION: {
                    try {
                        Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.toast_msg_start_record), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    } catch (Error e) {
                    }
                    break;
                }
                case Msg.SHOW_END_RECORDING_TOAST_NOTIFICATION: {
                    try {
                        Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.toast_msg_end_record), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    } catch (Error e) {
                    }
                    break;
                }
                case Msg.SHOW_SUCCESS_NOTIFICATION: {
                    try {
                        // quick is false, so showSuccessNotification only stops the icon loop and
                        // cancels the recording notification; the id argument plays no part on
                        // that path.
                        showSuccessNotification(false, (String) msg.obj, -1);
                    } catch(Exception e){

                    }
                    break;
                }
            }
        }

    };


    /**
     * Handler what codes; the request codes 0 to 3 must keep matching the literal case labels in
     * handleMessage.
     */
    private static class Msg {
        protected static final int MSG_REQUEST_START_DIRECT = 0;
        protected static final int MSG_REQUEST_STOP_DIRECT = 1;
        protected static final int MSG_REQUEST_START_BY_SHAKING = 2;
        protected static final int MSG_REQUEST_STOP_BY_BOLTON = 3;

        protected static final int SHOW_RECORDING_NOTIFICATION = 4;
        protected static final int SHOW_SUCCESS_NOTIFICATION_4_INSERT = 5;
        protected static final int SHOW_FAILED_NOTIFICATION = 6;
        protected static final int SHOW_RECORDE_CONFRIM = 7;
        protected static final int SHOW_RECORDING_TOAST_NOTIFICATION = 8;
        protected static final int SHOW_END_RECORDING_TOAST_NOTIFICATION = 9;
        protected static final int SHOW_SUCCESS_NOTIFICATION = 10;
    }


    public RecorderManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static RecorderManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecorderManager(context);
        }
        return instance;
    }

    /**
     * Builds the output path, wires a listener that reports start, stop and error through the
     * handler, copies the call data into the recorder's RecordFile, then calls start3. A null
     * record does nothing.
     */
    public void startRecording(final CallRecord rr) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (rr != null) {
            // The path is callRecordingsDir, then the number and an underscore if present, then
            // the compact date of rr.id, then .mp3. For example, number 5551234 gives
            // dir/5551234_<date>.mp3, and an empty number gives dir/<date>.mp3. rr.id also serves
            // as the start time below.
            final StringBuffer pathname = new StringBuffer(RecordMode.callRecordingsDir);
            FileUtils2.createNoMediaDir(pathname.toString());


            String dateStr = TimeUtils.formatDateCompact(rr.id);
            if (TextUtils.isEmpty(rr.number)) {
                pathname.append(dateStr).append(".mp3");
            } else {
                pathname.append(rr.number).append("_").append(dateStr).append(".mp3");
            }

            final String mFileName = pathname.toString();
            // rr.recorder must be a BaseRecorder; setListener and getConfig are called through
            // that type.
            BaseRecorder config = (BaseRecorder) rr.recorder;
            if (config != null) {
                config.setListener(new RecorderListener() {

                    @Override
                    public void onRecordStart(Recorder config) {
                        dex2jar0.b(dex2jar0.a() ? 1 : 0);
                        RecorderSettings settings = new RecorderSettings(AppContext.getContext());
                        if (settings.isNotificationsEnabled()) {
                            Message m = Message.obtain();
                            m.what = Msg.SHOW_RECORDING_NOTIFICATION;
                            m.obj = true;
                            RecorderManager.this.handler.sendMessage(m);
                        }
                        RecorderManager.this.handler.sendEmptyMessage(Msg.SHOW_RECORDING_TOAST_NOTIFICATION);
                    }

                    @Override
                    public void onRecordStop(final Recorder recorder) {
                        dex2jar0.b(dex2jar0.a() ? 1 : 0);
                        Log.d("RecorderManager", "onRecordingCompleted");
                        final Timer timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                                try {
                                    // This RecordFile was filled by startRecording with number,
                                    // start time, path and direction; end time, size and duration
                                    // are added here.
                                    RecordFile recordFile = ((BaseRecorder) recorder).getConfig();
                                    recordFile.endTime = System.currentTimeMillis();
                                    recordFile.number = rr.number;
                                    String oldName = ((BaseRecorder) recorder).getConfig().filePath;

                                    // Duration and size are both read from the saved file itself.
                                    int duration = FileUtils2.getAudioDuration(oldName);
                                    int size = FileUtils2.getFileLength(oldName);

                                    // record_file_stat is logged for every stop, valid or not,
                                    // before the size check.
                                    Map<String, String> map = new HashMap<>();
                                    map.put("duration", String.valueOf(duration));
                                    map.put("size", String.valueOf(size));
                                    map.put("time", String.valueOf(System.currentTimeMillis()));
                                    Statistics.onEvent("record_file_stat", map);

                                    HashMap<String, String> extendData = new HashMap<>();
                                    extendData.put("number", String.valueOf(recordFile.number));
                                    // type 0 marks an incoming call, 1 an outgoing one.
                                    if (recordFile.incoming) {
                                        extendData.put("type", String.valueOf(0));
                                    } else {
                                        extendData.put("type", String.valueOf(1));
                                    }
                                    // value (0 when the number has a contact name, 1 otherwise) is
                                    // reported only when READ_CONTACTS is granted; without it the
                                    // key is absent.
                                    if (PermissionUtils.hasPermission(AppContext.getContext(), Manifest.permission.READ_CONTACTS)) {
                                        if (RecorderUtils.hasContactName(recordFile.number)) {
                                            extendData.put("value", String.valueOf(0));
                                        } else {
                                            extendData.put("value", String.valueOf(1));
                                        }
                                    }
                                    Statistics.onEvent("callrecorder_call_infomation", extendData);

                                    recordFile.size = size;
                                    recordFile.duration = duration;



                                    Message msg = Message.obtain();
                                    msg.obj = recordFile.number;
                                    // A file under 500 bytes or with a duration under 1000 counts
                                    // as failed. For example, size 400 or duration 800 deletes the
                                    // file, shows the failure toast, bumps the fail count and only
                                    // clears the recording notification. Otherwise the row is
                                    // inserted and its id goes to the success notification.
                                    if (size < 500 || duration < 1000) {
                                        msg.what = Msg.SHOW_SUCCESS_NOTIFICATION;
                                        RecorderManager.this.handler.sendEmptyMessage(Msg.SHOW_FAILED_NOTIFICATION);
                                        RecorderUtils.incrementFailCount();
                                        RecorderUtils.deleteFile(oldName);
                                        Log.d("RecorderManager", "invalid file! size: " + size + ", duration: " + duration);
                                    } else {
                                        int id = RecordDao.insertRecord(recordFile, false,false);
                                        msg.what = Msg.SHOW_SUCCESS_NOTIFICATION_4_INSERT;
                                        msg.arg1 = id;
                                        // A valid recording resets the failure counter that each
                                        // failed or erroneous recording increments.
                                        RecorderUtils.setFailCount(0);
                                        Log.d("RecorderManager", "insert call recording success!");
                                        RecorderManager.this.handler.sendEmptyMessage(Msg.SHOW_END_RECORDING_TOAST_NOTIFICATION);
                                        RecorderManager.this.handler.sendEmptyMessage(Msg.SHOW_RECORDE_CONFRIM);
                                    }
                                    // Sent after the end toast and confirm messages, so the
                                    // handler processes those first.
                                    RecorderManager.this.handler.sendMessage(msg);

                                } catch (Exception ex) {
                                    Log.d("RecorderManager", "insert call recording fail!");
                                    ex.printStackTrace();
                                    // If measuring or inserting throws, this still stops the icon
                                    // loop and cancels the recording notification.
                                    RecorderManager.this.handler.sendEmptyMessage(Msg.SHOW_SUCCESS_NOTIFICATION);
                                }
                                // Cancelling the one-shot timer lets its thread end; each stop
                                // creates a fresh Timer.
                                timer.cancel();

                            }
                        };

                        timer.schedule(timerTask, 1000);
                    }

                    @Override
                    public void onRecordError(Recorder recorder) {
                        dex2jar0.b(dex2jar0.a() ? 1 : 0);
                        RecorderManager.this.handler.sendEmptyMessage(Msg.SHOW_FAILED_NOTIFICATION);
                        RecorderUtils.incrementFailCount();
                        Message m = Message.obtain();
                        m.what = Msg.SHOW_SUCCESS_NOTIFICATION;
                        m.obj = ((BaseRecorder) recorder).getConfig().number;
                        RecorderManager.this.handler.sendMessage(m);

                        Map<String, String> map = new HashMap<>();
                        map.put("time", String.valueOf(System.currentTimeMillis()));
                        Statistics.onEvent("record_failed", map);
                    }
                });
            }
            // These fields are filled before start3, so the RecordFile already holds number, start
            // time, path and direction when the stop callback reads it.
            config.getConfig().number = rr.number;
            config.getConfig().startTime = rr.id;
            config.getConfig().filePath = mFileName;
            config.getConfig().incoming = rr.incoming;
            config.start3();
        }
    }

    /**
     * Stops the recorder directly, without going through the handler or RecordService; a null
     * record or recorder is ignored.
     */
    public void stopRecording(CallRecord rr) {
        if (rr != null && rr.recorder != null) {
            rr.recorder.stop();
        }
    }


    public CallRecord findRecord(long id) {
        // Only the most recently constructed CallRecord can be found (see findById).
        return CallRecord.findById(id);
    }

    private void startRecordService(CallRecord rr) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (rr.recorder == null) {
            Log.e("RecorderManager", "start recording service error!");
        }
        // The service receives the record only as its id in the ref extra, which
        // CallRecord.findById can turn back into the current record.
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction("com.callrecorder.start_recording");
        intent.putExtra("ref", rr.id);
        context.startService(intent);
    }

    /**
     * Mirrors startRecordService with the stop action and the same ref extra.
     */
    private void stopRecordService(CallRecord rr) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction("com.callrecorder.stop_recording");
        intent.putExtra("ref", rr.id);
        context.startService(intent);
    }


    /**
     * Mode 1 defers recording until the phone is shaken; any other mode posts a direct start.
     */
    public void requestStart(CallRecord rr) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (rr.mode == 1) {
            registerSensor(rr);
        } else {
            Message msg = handler.obtainMessage(Msg.MSG_REQUEST_START_DIRECT);
            msg.what = Msg.MSG_REQUEST_START_DIRECT;
            msg.obj = rr;
            handler.sendMessage(msg);
        }
    }

    public void requestStop(CallRecord rr) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // In mode 1 the stop is posted and the shake listener is removed, so a shake after the
        // call ends no longer triggers a start request.
        if (rr.mode == 1) {
            Message msg = handler.obtainMessage(Msg.MSG_REQUEST_STOP_BY_BOLTON);
            msg.what = Msg.MSG_REQUEST_STOP_BY_BOLTON;
            msg.obj = rr;
            handler.sendMessage(msg);
            unregisterSensor();
        } else {
            Message msg = handler.obtainMessage(Msg.MSG_REQUEST_STOP_DIRECT);
            msg.what = Msg.MSG_REQUEST_STOP_DIRECT;
            msg.obj = rr;
            handler.sendMessage(msg);
        }
    }

    /**
     * Registers at most one accelerometer listener; while one exists, a later call keeps the
     * earlier listener and its record.
     */
    private void registerSensor(CallRecord rr) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (sensorListener == null) {
            sensorListener = new ShakeListener(rr);
            SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorMgr.registerListener(sensorListener,
                    sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Once the listener is cleared, further calls do nothing.
     */
    private void unregisterSensor() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (sensorListener != null) {
            SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorMgr.unregisterListener(sensorListener);
            sensorListener = null;
        }
    }

    /**
     * Per-call state passed through handler messages. mode 1 means shake-to-record, and recorder
     * is created on the first start.
     */
    public static class CallRecord {
        public long id;
        public String number;
        public int mode;
        public boolean autoStop;
        public boolean incoming;
        public com.alibaba.mobile.callrecorder.recorder.Recorder recorder;
        public boolean noteSaved = false;

        /**
         * Each construction replaces the static current record, so only the newest CallRecord can
         * be looked up by id.
         */
        public CallRecord(long id) {
            this.id = id;
            current = this;
        }

        private static CallRecord current;

        public static CallRecord findById(long id) {
            // Returns null for any id other than the newest record's, including the ids of earlier
            // calls.
            return current != null && current.id == id ? current : null;
        }
    }

    /**
     * Posts a shake-start request for its record whenever the acceleration on any axis exceeds 19
     * in magnitude.
     */
    public class ShakeListener implements SensorEventListener {
        private CallRecord rr;

        public ShakeListener(CallRecord rr) {
            this.rr = rr;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            float[] val = event.values;
            float x = val[0];
            float y = val[1];
            float z = val[2];
            // Accelerometer values are in m/s² and include gravity of about 9.8, so a phone at
            // rest stays under 19 on every axis; a reading such as x = -20 passes and posts a
            // start request.
            if ((Math.abs(x) > 19 || Math.abs(y) > 19 || Math.abs(z) > 19) && rr != null) {
                Message msg = handler.obtainMessage(Msg.MSG_REQUEST_START_BY_SHAKING);
                msg.what = Msg.MSG_REQUEST_START_BY_SHAKING;
                msg.obj = rr;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Shows the in-progress notification with one of two icons and reposts itself after 800 ms
     * with the other icon. This animates the indicator until showSuccessNotification removes the
     * pending message.
     */
    private void showRecordingNotification(boolean animate) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Context context = AppContext.getContext();
        NotificationManager notifier = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent("action.notification_stop_record");
        // Tapping the notification broadcasts the stop action; FLAG_CANCEL_CURRENT replaces any
        // earlier PendingIntent for the same intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        /*----------------------------------Builder-----------------------------------*/

        NotificationCompat.Builder nBuilder;
        if (animate) {
            nBuilder = new NotificationCompat.Builder(AppContext.getContext())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.record_indicator_front)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(context.getString(R.string.recroder_notification_doing_text))
                    .setContentText(context.getString(R.string.recroder_notification_stop_text))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
        } else {
            nBuilder = new NotificationCompat.Builder(AppContext.getContext())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.record_indicator_back)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(context.getString(R.string.recroder_notification_doing_text))
                    .setContentText(context.getString(R.string.recroder_notification_stop_text))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
        }
        // If notify throws, the repost below is skipped and the icon stops alternating.
        try {
            notifier.notify(RECORDING_NOTIFICATION_ID, nBuilder.build());
            // alternate the icon to animate the indicator
            Message msg = Message.obtain();
            msg.what = Msg.SHOW_RECORDING_NOTIFICATION;
            msg.obj = !animate;
            handler.sendMessageDelayed(msg, 800);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With quick false it only ends the recording notification. With quick true, unless
     * notifications are disabled, it replaces the recording notification with a success one that
     * opens the main activity and offers an add-note action for row id.
     */
    private void showSuccessNotification(boolean quick, String number, int id) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        // Removing the queued icon toggle first matters; otherwise that message would repost the
        // recording notification after the cancel below.
        handler.removeMessages(Msg.SHOW_RECORDING_NOTIFICATION);
        Context context = AppContext.getContext();
        NotificationManager notifier = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (!quick) {
            notifier.cancel(RECORDING_NOTIFICATION_ID);
        } else {

            RecorderSettings settings = new RecorderSettings(AppContext.getContext());
            if (!settings.isNotificationsEnabled()) {
                notifier.cancel(RECORDING_NOTIFICATION_ID);
                return;
            }

            //  to open main activity
            Intent intent = new Intent(context, CallRecorderMainActivity.class);
            intent.putExtra("from_where", 1);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            //  to open save note
            Intent intentNote = new Intent(context, RecordEditNoteActivity.class);
            intentNote.putExtra("id", id);
            intentNote.putExtra("from", 1);
            // Request codes 0 and 1 keep the two PendingIntents apart under FLAG_CANCEL_CURRENT.
            PendingIntent pendingIntentNote = PendingIntent.getActivity(context, 1, intentNote, PendingIntent.FLAG_CANCEL_CURRENT);
            // The content text falls back to the raw number when no contact name is found.
            String contactName = RecorderUtils.getContactName(number);
            /*----------------------------------Builder-----------------------------------*/
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(AppContext.getContext())
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.record_ticker)
                    .setColor(ContextCompat.getColor(context, R.color.record_notification_text_color))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(context.getString(R.string.notification_msg_record_success))
                    .setContentText(TextUtils.isEmpty(contactName) ? number : contactName)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .addAction(0, context.getString(R.string.record_note_add_btn), pendingIntentNote);

            try {
                notifier.cancel(RECORDING_NOTIFICATION_ID);
                notifier.notify(SUCCESS_NOTIFICATION_ID, nBuilder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // show_noti is logged with the recording mode only on the quick path, even if posting
            // the notification threw.
            int mode = settings.getRecordingMode();
            Map<String, String> map = new HashMap<>();
            map.put("mode", String.valueOf(mode));
            Statistics.onEvent("show_noti", map);


        }
    }
}
