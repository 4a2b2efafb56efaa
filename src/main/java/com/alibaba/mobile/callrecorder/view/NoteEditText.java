/*
 * Text editor that treats known tag strings of the form "#name " as single units when deleting. A
 * backspace with the cursor inside, just before or just after a tag selects the whole tag and
 * paints it green, and the next backspace lets the default handling remove the selection. initTags
 * replaces the list of recognized tags, and setStrTag inserts a tag at the cursor. setStrTag does
 * not add to the list, so only tags that were also given to initTags are deleted whole.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class NoteEditText extends EditText {

    private List<String> mStrTagList = new ArrayList<String>();
    private static final int BACKGROUND_COLOR  = Color.parseColor("#00FF00");

    public NoteEditText(Context context) {
        super(context);
        initView();
    }

    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        //clear tags
        mStrTagList.clear();

        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    if (start == end) {
                        // deleting next to a tag first selects and highlights the whole tag
                        Editable editable = getText();
                        for (int i = 0; i < mStrTagList.size(); i++) {
                            String strCurTag = mStrTagList.get(i);
                            // Finds the last occurrence that begins at or before the cursor.
                            // Example: in "ab#work x" the tag "#work " starts at 2. With the
                            // cursor at 8 this gives 2, and 8 lies within 2 to 8, so characters 2
                            // to 8 are selected. With the cursor at 9 it also gives 2, but 9 is
                            // past 8, so the next tag is tried.
                            int lastIndexOf = getText().toString().lastIndexOf(strCurTag, start);
                            if (lastIndexOf < 0) {
                                continue;
                            }

                            // At position 0 there is nothing before the cursor to delete, so a tag
                            // that starts there is not selected.
                            if (start == 0) {
                                continue;
                            }

                            if (start >= lastIndexOf && start <= lastIndexOf + strCurTag.length()) {
                                setSelection(lastIndexOf, lastIndexOf + strCurTag.length());
                                BackgroundColorSpan backgroundColor = new BackgroundColorSpan(BACKGROUND_COLOR);
                                editable.setSpan(backgroundColor, lastIndexOf, lastIndexOf + strCurTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Consuming the key means this backspace deletes nothing. The tag
                                // is removed only on the next press, while it is selected.
                                return true;
                            }
                        }

                        // No tag touches the cursor, so the default one-character delete runs.
                        return false;
                    }
                    // With a range selected, the default handling deletes it. The tag list is
                    // left as it is, so other and later occurrences are still deleted whole.
                }

                return false;
            }
        });
    }

    public void initTags(String[] tags) {
        // A null array keeps the current tags, while an empty array clears them.
        if (tags != null){
            mStrTagList.clear();
            for(int i =0; i < tags.length; i++){
                mStrTagList.add("#" + tags[i] + " ");
            }
        }
    }

    public void setStrTag(String strTag) {
        if (!TextUtils.isEmpty(strTag)) {
            String strTemp = "#" + strTag + " ";
            int start = getSelectionStart();
            Editable editable = getText();
            if (start >= 0) {
                editable.insert(start, strTemp);
                // Collapses the selection to a single cursor at the current selection start.
                setSelection(getSelectionStart());
            }
        }
    }
}
