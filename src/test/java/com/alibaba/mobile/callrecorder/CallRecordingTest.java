package com.alibaba.mobile.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.mobile.callrecorder.activity.CallRecorderMainActivity;
import com.alibaba.mobile.callrecorder.activity.RecorderSelectContactsActivity;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.util.ShadowMp3MediaPlayer;
import com.alibaba.mobile.callrecorder.recorder.RecordService;
import com.alibaba.mobile.callrecorder.recorder.RecorderManager;
import com.alibaba.mobile.callrecorder.settings.RecorderSettings;
import com.alibaba.mobile.callrecorder.view.RecordSuccessConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMp3MediaPlayer.class)
public class CallRecordingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RecorderHost.setUp();
    }

    @Test
    public void offHookThenIdleLeavesAPlayableMp3AndAListedRow() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        runStartedService();
        RecorderHost.runFor(2500);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        runStartedService();
        RecorderHost.runFor(3000);

        Cursor cursor = app.getContentResolver().query(RecorderProvider.recordInfoUri, null, "number=?",
                new String[]{"10086"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("10086", cursor.getString(cursor.getColumnIndex("number")));
        assertEquals(2, cursor.getInt(cursor.getColumnIndex("direction")));   // outgoing
        File file = new File(cursor.getString(cursor.getColumnIndex("file")));
        cursor.close();
        assertTrue("playable mp3", ShadowMp3MediaPlayer.durationMs(file, true) > 1000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(RecorderManager.SUCCESS_NOTIFICATION_ID));
        assertEquals(RecordSuccessConfirmDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        CallRecorderMainActivity list = Robolectric.buildActivity(CallRecorderMainActivity.class).setup().get();
        RecorderHost.runFor(1000);
        assertNotNull("call listed", RecorderHost.findText(list.getWindow().getDecorView(), "10086"));
    }

    @Test
    public void callsOfStrangersAreNotRecordedWhenThatSettingIsOff() {
        new RecorderSettings(app).setStrangeCallRecordingEnabled(false);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "95555"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            assertNotEquals(RecordService.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void doneInTheContactPickerKeepsTheChosenContactsWhenContactsCannotBeRead() {
        ContentValues values = new ContentValues();
        values.put("contact_id", 7);
        app.getContentResolver().insert(RecorderProvider.contactsRecordUri, values);
        RecorderSelectContactsActivity picker = Robolectric.buildActivity(RecorderSelectContactsActivity.class).setup().get();
        picker.findViewById(R.id.main_title_right_icon).performClick();
        assertTrue(RecordDao.hasContactRecord(7));
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The platform would run the service that RecorderManager started. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        while (!RecordService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(RecordService.class, intent).create().startCommand(0, 1);
    }
}
