package com.alibaba.mobile.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.activity.CallRecorderMainActivity;
import com.alibaba.mobile.callrecorder.activity.RecordEditNoteActivity;
import com.alibaba.mobile.callrecorder.activity.RecordingImportActivity;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.util.ShadowMp3MediaPlayer;
import com.alibaba.mobile.callrecorder.recorder.RecordFile;
import com.alibaba.mobile.callrecorder.util.FileUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMp3MediaPlayer.class)
public class RecordActionsTest {
    private Application app;
    private File file;
    private int id;

    @Before
    public void setUp() throws Exception {
        app = RecorderHost.setUp();
        // a call recording of 3 s that the list is given
        FileUtils2.createNoMediaDir(RecordMode.callRecordingsDir);
        file = new File(RecordMode.callRecordingsDir, "10010_20261216120000.mp3");
        copyAsset("record_guide_audio.mp3", file);
        RecordFile recordFile = new RecordFile();
        recordFile.number = "10010";
        recordFile.incoming = true;
        recordFile.startTime = System.currentTimeMillis() - 60000;
        recordFile.endTime = recordFile.startTime + 3000;
        recordFile.duration = ShadowMp3MediaPlayer.durationMs(file, true);
        recordFile.filePath = file.getPath();
        recordFile.size = (int) file.length();
        id = RecordDao.insertRecord(recordFile, false, false);
    }

    @Test
    public void starRenameNoteAndDeleteActOnTheRow() throws Exception {
        CallRecorderMainActivity main = Robolectric.buildActivity(CallRecorderMainActivity.class).setup().get();
        RecorderHost.runFor(1500);
        Dialog player = openPlayer(main, "10010");

        player.findViewById(R.id.iv_star).performClick();
        assertEquals(1, column("important"));

        player.findViewById(R.id.iv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("Boss");
        nameDialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Boss", text("name"));

        player.findViewById(R.id.tv_note_add).performClick();
        Intent noteIntent = shadowOf(main).getNextStartedActivity();
        RecordEditNoteActivity note = Robolectric.buildActivity(RecordEditNoteActivity.class, noteIntent).setup().get();
        ((EditText) note.findViewById(R.id.body)).setText("call back on Monday");
        note.findViewById(R.id.main_title_right_icon).performClick();
        assertEquals("call back on Monday", text("note"));

        player.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        RecorderHost.findText(confirm.getWindow().getDecorView(), app.getString(R.string.delete_file_dialog_yes)).performClick();
        RecorderHost.runFor(500);
        Cursor cursor = app.getContentResolver().query(RecorderProvider.recordInfoUri, null, "_id=?",
                new String[]{String.valueOf(id)}, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertFalse(file.exists());
    }

    @Test
    public void headerShowsTheCallsAndTheirWholeMinutes() throws Exception {
        // rows of the class's earlier tests stay in the shared database: keep only this one,
        // and add a second call that brings the total to exactly two minutes
        app.getContentResolver().delete(RecorderProvider.recordInfoUri, "_id<>?", new String[]{String.valueOf(id)});
        RecordFile second = new RecordFile();
        second.number = "10086";
        second.startTime = System.currentTimeMillis() - 30000;
        second.endTime = second.startTime + 3000;
        second.duration = 120000 - ShadowMp3MediaPlayer.durationMs(file, true);
        second.filePath = file.getPath();
        second.size = (int) file.length();
        RecordDao.insertRecord(second, false, false);

        CallRecorderMainActivity main = Robolectric.buildActivity(CallRecorderMainActivity.class).setup().get();
        RecorderHost.runFor(500);
        assertEquals(app.getString(R.string.record_total_voice_saved, 2),
                ((TextView) main.findViewById(R.id.tv_voice_num)).getText().toString());
        assertEquals(app.getString(R.string.record_total_voice_time, 2),
                ((TextView) main.findViewById(R.id.tv_voice_min)).getText().toString());
    }

    @Test
    public void importAddsTheChosenRecordingsOfAnotherRecorderAsRows() throws Exception {
        File otherApp = new File(app.getCacheDir(), "CallRecordings");
        otherApp.mkdirs();
        File other = new File(otherApp, "13800138000.mp3");
        copyAsset("record_guide_audio.mp3", other);
        Intent intent = new Intent(app, RecordingImportActivity.class).putExtra("paths", new String[]{otherApp.getPath()});
        RecordingImportActivity activity = Robolectric.buildActivity(RecordingImportActivity.class, intent).setup().get();
        RecorderHost.runFor(500);
        activity.findViewById(R.id.cb_select_all).performClick();
        activity.findViewById(R.id.main_title_right_text).performClick();
        RecorderHost.runFor(500);

        Cursor cursor = app.getContentResolver().query(RecorderProvider.recordInfoUri, null, "import=1 AND file=?",
                new String[]{other.getPath()}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(other.getPath(), cursor.getString(cursor.getColumnIndex("file")));
        assertEquals(ShadowMp3MediaPlayer.durationMs(other, true), cursor.getLong(cursor.getColumnIndex("duration")));
        cursor.close();
        assertTrue(activity.isFinishing());
    }

    private Dialog openPlayer(CallRecorderMainActivity main, String shown) {
        View view = RecorderHost.findText(main.getWindow().getDecorView(), shown);
        assertNotNull("row listed", view);
        while (view.getId() != R.id.root_view) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        return player;
    }

    private int column(String name) {
        Cursor cursor = app.getContentResolver().query(RecorderProvider.recordInfoUri, null, "_id=?",
                new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        int value = cursor.getInt(cursor.getColumnIndex(name));
        cursor.close();
        return value;
    }

    private String text(String name) {
        Cursor cursor = app.getContentResolver().query(RecorderProvider.recordInfoUri, null, "_id=?",
                new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(name));
        cursor.close();
        return value;
    }

    private void copyAsset(String asset, File to) throws Exception {
        InputStream in = app.getAssets().open(asset);
        FileOutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }
}
