/*
 * Edits the note attached to a recording. The record id and the existing text arrive in the
 * launching intent, and a row of tag chips inserts preset phrases into the editor. The title bar
 * save button writes the note and closes, while back closes without saving. Saving updates the
 * local voice-recording table or the call-recording table through RecordDao, depending on the
 * local flag. It also logs a statistics event with the source, the chosen tag and the text, and
 * sends the note on the local broadcast manager under the EDITNOTE action.
 */
package com.alibaba.mobile.callrecorder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.util.DisplayUtils;
import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.callrecorder.view.FlowLayout;
import com.alibaba.mobile.callrecorder.view.MutilButtonTitle;
import com.alibaba.mobile.callrecorder.view.NoteEditText;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RecordEditNoteActivity extends BaseActivity{
    private MutilButtonTitle titleBar;
    private NoteEditText noteEditor;
    private FlowLayout tagLayout;

    /**
     * Record id from the intent; -1 means there is no row to update, though the broadcast is still
     * sent.
     */
    private int noteId = -1;
    /**
     * Source code supplied by the caller, used only in statistics.
     */
    private int fromSource = 0;
    private boolean isLocal = false;//是否是本地录音
    private String noteText;
    /**
     * Index of the last tag tapped, -1 if none; only statistics use it.
     */
    private int selectedTagIndex = -1;

    /**
     * Set as each chip's view tag so the shared click handler knows the phrase and its position.
     */
    private class NoteTag{
        public String text;
        public int index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorder_edit_note_layout);
        Intent intent = getIntent();
        if(intent != null){
            noteId = intent.getIntExtra("id", -1);
            noteText = intent.getStringExtra("note");
            isLocal = intent.getBooleanExtra("local", false);
            fromSource = intent.getIntExtra("from", 0);
            // Opening the screen is counted under different events for local and call recordings,
            // and only the call event carries the source.
            if (isLocal) {
                Statistics.onEvent("voice_rec_enter_note");
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("value", String.valueOf(fromSource));
                Statistics.onEvent("callrecorder_enter_note", params);
            }
        }

        titleBar = (MutilButtonTitle) findViewById(R.id.title);
        initTitleBar();

        noteEditor = (NoteEditText) findViewById(R.id.body);
        if(!TextUtils.isEmpty(noteText)){
            noteEditor.setText(noteText);
            // Puts the cursor at the end of the existing note.
            noteEditor.setSelection(noteEditor.getText().length());
        }
        // A one-shot timer shows the keyboard after 500 ms and then cancels itself; any failure
        // there is swallowed.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() { // 延迟弹出输入法
            @Override
            public void run() {
                try {
                    ((InputMethodManager)noteEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(noteEditor, 0);
                } catch (Exception e) {
                }
                timer.cancel();
            }
        }, 500);
        tagLayout = (FlowLayout) findViewById(R.id.fl_view);
        initTags();

        RecorderUtils.cancelNotification();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        if(titleBar != null){
            titleBar.setTitleText(R.string.record_edit_note_title);
            //设置返回按钮
            titleBar.setIconResIdByIndex(4, R.string.icon_back);
            titleBar.setListenerByIndex(4, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            //设置保存按钮
            titleBar.setRightIconVisibilityByIndex(1, View.VISIBLE);
            titleBar.setIconResIdByIndex(1, R.string.icon_safe);
            titleBar.setListenerByIndex(1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Save writes the note and then closes; the back slot only closes.
                    saveNote();
                    finish();
                }
            });
        }
    }

    /**
     * 初始化标签
     */
    private void initTags(){
        String [] tags = getResources().getStringArray(R.array.record_note_tags);
        if(noteEditor != null){
            // The editor receives the same phrase list that the chips show.
            noteEditor.initTags(tags);
        }
        if(tags != null){
            int size =  tags.length;
            for(int i = 0; i< size; i++){
                TextView tagView = createTagView(tags[i]);
                NoteTag noteTag = new NoteTag();
                noteTag.index = i;
                noteTag.text = tags[i];
                tagView.setTag(noteTag);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoteTag noteTag = (NoteTag) view.getTag();
                        if(noteTag != null){
                            // An empty phrase inserts nothing but still counts as the selected
                            // tag.
                            if (!TextUtils.isEmpty(noteTag.text)){
                                noteEditor.setStrTag(noteTag.text);
                            }
                            // Each tap overwrites this, so only the last tag tapped is reported.
                            selectedTagIndex = noteTag.index;
                        }
                    }
                });
                tagLayout.addView(tagView);
            }
        }
    }

    /**
     * 保存备注
     */
    private void saveNote(){
        Intent intent = new Intent("com.alibaba.mobile.callrecorder.EDITNOTE");
        if(noteEditor != null){
            // The full editor text replaces the stored note, even when it is an empty string.
            String note = noteEditor.getText().toString();
            intent.putExtra("note", note);
            if(noteId >= 0){
                if(isLocal){
                    RecordDao.updateLocalRecordNote(noteId, note);
                }else{
                    RecordDao.updateRecordNote(noteId, note);
                }
            }

            // Both branches send the same parameters and differ only in event name; the text is
            // added only when it is not empty.
            if (isLocal) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("from", String.valueOf(fromSource));
                if (selectedTagIndex >=0){
                    params.put("value", String.valueOf(selectedTagIndex));
                }
                if (!TextUtils.isEmpty(note)) {
                    params.put("msg", note);
                }
                Statistics.onEvent("voice_rec_note_success", params);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("from", String.valueOf(fromSource));
                if (selectedTagIndex >=0){
                    params.put("value", String.valueOf(selectedTagIndex));
                }
                if (!TextUtils.isEmpty(note)) {
                    params.put("msg", note);
                }
                Statistics.onEvent("callrecorder_note_success", params);
            }
        }
        // Sent even without a record id, so listeners get the new note whether or not a row was
        // updated.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 创建标签
     */
    private TextView createTagView(String str){
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        // Only horizontal padding of 8 dp is set; the chip's look comes from the label_bg
        // background.
        textView.setPadding((int)DisplayUtils.dpToPx(8), 0, (int)DisplayUtils.dpToPx(8), 0);
        textView.setBackgroundResource(R.drawable.label_bg);
        return textView;
    }
}
