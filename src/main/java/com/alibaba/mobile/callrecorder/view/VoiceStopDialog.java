/*
 * Dialog on BaseDialog that shows an optional title, a name field, a not-ask checkbox and up to
 * two text buttons from voice_stop_dialog_layout. bindContentView caches the views, so setTitle
 * and setButtons, which use them without null checks, must only be called after it has run;
 * getInputText returns null when the field was not found.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.security.libui.component.BaseDialog;

public class VoiceStopDialog extends BaseDialog {
    private TextView titleView;
    private EditText nameInput;
    private TextView cancelButton;
    private TextView okButton;

    public VoiceStopDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_stop_dialog_layout;
    }

    @Override
    protected void bindContentView(View contentView) {
        this.titleView = (TextView)contentView.findViewById(R.id.tv_name);
        this.okButton = (TextView)contentView.findViewById(R.id.btn_ok);
        this.cancelButton = (TextView)contentView.findViewById(R.id.btn_cancel);
        this.nameInput = (EditText)contentView.findViewById(R.id.et_name);
    }

    /**
     * Looks the checkbox up on each call and reports false when the layout has no view with that
     * ID.
     */
    public boolean isNotAskChecked() {
        CheckBox checkBox = (CheckBox)this.findViewById(R.id.not_ask);
        return checkBox != null ? checkBox.isChecked() : false;
    }

    @Override
    protected ViewGroup.LayoutParams getContentLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title hides the title view instead of showing blank text.
        if (title != null && !TextUtils.isEmpty(title.toString())) {
            this.titleView.setText(title);
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setVisibility(View.GONE);
        }
    }

    public void setInputHint(CharSequence hint) {
        if (!TextUtils.isEmpty(hint) && this.nameInput != null) {
            this.nameInput.setHint(hint);
        }
    }

    /**
     * Text and listener are set even for an empty label, but an empty label hides that button, and
     * nothing in this method makes a hidden button visible again.
     */
    public void setButtons(String cancelText, View.OnClickListener cancelListener, String okText, View.OnClickListener okListener) {
        this.cancelButton.setText(cancelText);
        this.cancelButton.setOnClickListener(cancelListener);
        if (TextUtils.isEmpty(cancelText)) {
            this.cancelButton.setVisibility(View.GONE);
        }

        this.okButton.setText(okText);
        this.okButton.setOnClickListener(okListener);
        if (TextUtils.isEmpty(okText)) {
            this.okButton.setVisibility(View.GONE);
        }

    }

    /**
     * Resolves both string resources through the dialog's context and then follows the String
     * overload, including its hiding rule for empty text.
     */
    public void setButtons(int cancelTextRes, View.OnClickListener cancelListener, int okTextRes, View.OnClickListener okListener) {
        this.setButtons(this.getContext().getString(cancelTextRes), cancelListener, this.getContext()
            .getString(okTextRes), okListener);
    }

    public String getInputText() {
        return this.nameInput != null ? this.nameInput.getText().toString() : null;
    }
}
