package com.alibaba.mobile.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.activity.AudioRecordActivity;
import com.alibaba.mobile.callrecorder.activity.VoiceRecorderMainActivity;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.util.ShadowMp3MediaPlayer;
import com.alibaba.mobile.callrecorder.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMp3MediaPlayer.class)
public class VoiceMemoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RecorderHost.setUp();
    }

    @Test
    public void memoIsRecordedPausedResumedAndSavedUnderItsName() throws Exception {
        VoiceRecorderMainActivity home = Robolectric.buildActivity(VoiceRecorderMainActivity.class).setup().get();
        home.findViewById(R.id.float_btn).performClick();
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecorderHost.runFor(2000);
        activity.findViewById(R.id.record_btn).performClick();   // pause
        RecorderHost.runFor(300);
        assertEquals(activity.getString(R.string.voice_recorder_waiting),
                ((TextView) activity.findViewById(R.id.tv_record_desc)).getText().toString());
        activity.findViewById(R.id.record_btn).performClick();   // resume
        RecorderHost.runFor(1000);
        activity.findViewById(R.id.record_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("Meeting");
        nameDialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        Cursor cursor = app.getContentResolver().query(RecorderProvider.localRecordInfoUri, null, "name=?",
                new String[]{"Meeting"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Meeting", cursor.getString(cursor.getColumnIndex("name")));
        File file = new File(cursor.getString(cursor.getColumnIndex("file")));
        int duration = cursor.getInt(cursor.getColumnIndex("duration"));
        assertTrue(duration > 2000);
        cursor.close();
        for (int i = 0; i < 100 && ShadowMp3MediaPlayer.durationMs(file, true) < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue("playable mp3", ShadowMp3MediaPlayer.durationMs(file, true) > 2000);
        RecorderHost.awaitEncoderClosed();

        VoiceRecorderMainActivity list = Robolectric.buildActivity(VoiceRecorderMainActivity.class).setup().get();
        RecorderHost.runFor(1000);
        View row = RecorderHost.findText(list.getWindow().getDecorView(), "Meeting");
        assertNotNull("memo listed by name", row);
        View item = (View) row.getParent().getParent();
        assertEquals(TimeUtils.formatMinuteSecond(duration),
                ((TextView) item.findViewById(R.id.tv_duration)).getText().toString());
    }

    @Test
    public void recordTappedBeforeTheScreenStartsItselfSavesTheMemo() throws Exception {
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        activity.findViewById(R.id.record_btn).performClick();
        RecorderHost.runFor(2000);
        activity.findViewById(R.id.record_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("Quick");
        nameDialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor cursor = app.getContentResolver().query(RecorderProvider.localRecordInfoUri, null, "name=?",
                new String[]{"Quick"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        RecorderHost.awaitEncoderClosed();
    }
}
