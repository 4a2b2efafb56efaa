/*
 * Dialog for entering a name, with a title, a hint, up to two buttons and a live "current/max"
 * length counter. bindContentView looks up the views and attaches a text watcher that rewrites the
 * counter on every edit, so the methods that touch views need it to have run first; the null
 * checks in some of them make them do nothing before that. applyLengthFilter installs
 * MaxLengthFilter, which caps the text at maxLength characters and strips spaces. resetCounter
 * restores the "0/max" label, and getInputText reads back what was typed.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.security.libui.component.BaseDialog;
import com.pnf.dex2jar0;

public class EditNameDialog extends BaseDialog {

    private TextView titleView;
    private TextView lengthView;
    private EditText nameEdit;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * Every instance replaces this 15 with the constructor argument, since the only constructor
     * assigns it.
     */
    private int maxLength = 15;

    public EditNameDialog(Context context, int maxLength) {
        super(context);
        this.maxLength = maxLength;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.recorder_edit_name_dialog;
    }

    @Override
    protected void bindContentView(View contentView) {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        titleView = (TextView) contentView.findViewById(R.id.tv_name);
        lengthView = (TextView) contentView.findViewById(R.id.tv_length);
        okButton = (TextView) contentView.findViewById(R.id.btn_ok);
        cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
        nameEdit = (EditText) contentView.findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
                if (lengthView != null) {
                    // Counts the whole current text rather than the changed span, so with
                    // maxLength 15 and seven characters typed the label reads "7/15".
                    lengthView.setText(nameEdit.getText().length() + "/" + maxLength);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets the label to "0/" plus maxLength without looking at the edit text, so it matches the
     * field only when the field is empty.
     */
    public void resetCounter() {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        if (lengthView != null) {
            lengthView.setText("0/" + maxLength);
        }
    }

    @Override
    protected ViewGroup.LayoutParams getContentLayoutParams() {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    public void setTitle(CharSequence title) {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        // A null or empty title hides the title view entirely instead of leaving a blank line.
        if (title == null || TextUtils.isEmpty(title.toString())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setNameHint(CharSequence nameHint) {
        // An empty hint is ignored, leaving the current hint as it is.
        if (!TextUtils.isEmpty(nameHint) && nameEdit != null) {
            nameEdit.setHint(nameHint);
        }
    }

    /**
     * Each label and its listener are applied even when the label is empty; a null or empty label
     * then hides that button, so passing only one label gives a single-button dialog.
     */
    public void setButtons(final String negText, final View.OnClickListener onNegClickListener,
                           final String posText, final View.OnClickListener onPosClickListener) {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        cancelButton.setText(negText);
        cancelButton.setOnClickListener(onNegClickListener);
        if (TextUtils.isEmpty(negText)) {
            cancelButton.setVisibility(View.GONE);
        }
        okButton.setText(posText);
        okButton.setOnClickListener(onPosClickListener);
        if (TextUtils.isEmpty(posText)) {
            okButton.setVisibility(View.GONE);
        }
    }

    public void setButtons(final int negTextId, final View.OnClickListener onNegClickListener,
                           final int posTextId, final View.OnClickListener onPosClickListener) {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        // Resolves both resource ids to strings and defers to the String overload, so the same
        // hiding rule for empty labels applies.
        setButtons(getContext().getString(negTextId),
                onNegClickListener,
                getContext().getString(posTextId),
                onPosClickListener);
    }

    public void applyLengthFilter() {
        dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
        if (nameEdit != null) {
            // setFilters replaces the whole filter array, so any filters set earlier on the edit
            // text are dropped.
            nameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(maxLength)});
        }
    }
    public String getInputText() {
        // Returns null when the edit text has not been bound yet, otherwise the full text as
        // typed.
        return nameEdit != null ? nameEdit.getText().toString() : null;
    }

    /**
     * Input filter that caps the total length of the edited text and removes spaces from inserted
     * text; returning null keeps the insertion as is, and returning a sequence replaces it.
     */
    public static class MaxLengthFilter implements InputFilter {
        private final int maxLength;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);

            // 不能输入空格
            if (TextUtils.indexOf(source, ' ', start, end) >= 0) {
                // Spaces are removed first and the stripped text is run back through this method,
                // so the length cap is measured on what will actually be inserted; pasting "a b"
                // becomes "ab".
                String stripped = source.subSequence(start, end).toString().replace(" ", "");
                CharSequence result = filter(stripped, 0, stripped.length(), dest, dstart, dend);
                // A null result means the stripped text fits, but the source still contained
                // spaces, so the stripped copy must be returned instead of null.
                return result != null ? result : stripped;
            }

            // dest: 输入前的文本
            // source: 输入的文本

            int keep = maxLength - (dest.length() - (dend - dstart));
            // keep is maxLength minus what dest keeps once the replaced range is removed: with
            // maxLength 15, a 12-character dest and nothing selected, keep is 3; at zero or less
            // nothing may be inserted.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                // The whole insertion fits, and null tells the framework to accept the source
                // unchanged.
                return null;
            } else {
                // keep becomes an end index into source, so inserting "abcde" at start 0 with keep
                // 3 yields "abc".
                keep += start;
                // Cutting right after a high surrogate would split a surrogate pair, so the cut
                // moves back one char; if that leaves nothing, the insertion is rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }
}
