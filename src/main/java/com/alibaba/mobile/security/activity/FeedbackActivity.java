/*
 * Collects a feedback text and a contact entry and posts them, with device model, brand and
 * locale, to the gateway path /gw/qdi.user.feedback.submit/1.0. The submit button is enabled only
 * while both fields are non-empty, is disabled while a request is pending, and is turned back on
 * after a failure. The network callback touches no views. It forwards the status code as
 * Message.what to a FeedbackHandler, which holds the activity weakly and shows a toast. On status
 * 0 the handler closes the screen; on any other status it re-enables submit.
 */
package com.alibaba.mobile.security.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.common.network.NetworkRequest;
import com.alibaba.mobile.security.common.network.NetworkRequestBuilder;
import com.alibaba.mobile.security.common.network.ResultListener;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;
import com.pnf.dex2jar0;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 意见反馈
 */
@Route(path = "/main/activity_feedback")
public class FeedbackActivity extends BaseActivity {

    private static String TAG = "FeedbackActivity";

    /**
     * Created in initViews during onCreate, so its no-argument Handler constructor binds it to the
     * main looper and handleMessage runs on the UI thread.
     */
    private FeedbackHandler handler;

    private EditText adviseEdit;
    private EditText contactEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        handler = new FeedbackHandler(this);

        // 提交按钮
        submitButton = (Button) findViewById(R.id.dw);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.submitFeedback();
            }
        });


        // 意见
        adviseEdit = (EditText) findViewById(R.id.dt);
        // Both watchers apply the same rule on each change: submit is enabled only when neither
        // field is empty. Example: advice "slow" with an empty contact disables it, and typing one
        // contact character enables it. This watcher reads contactEdit, which is assigned below,
        // so it must not fire before initViews finishes.
        adviseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                if (TextUtils.isEmpty(adviseEdit.getText()) || TextUtils.isEmpty(contactEdit.getText())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 联系方式
        contactEdit = (EditText) findViewById(R.id.du);
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                if (TextUtils.isEmpty(adviseEdit.getText()) || TextUtils.isEmpty(contactEdit.getText())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 标题栏
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.dg);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        // Disabled before the request is built, so a second tap cannot send a duplicate while this
        // one is pending. FeedbackHandler re-enables it on any non-zero status.
        submitButton.setEnabled(false);
        NetworkRequest request = new NetworkRequestBuilder()
                .withMethod("POST")
                .withPath("/gw/qdi.user.feedback.submit/1.0")
                .addParam("feedback", buildFeedbackJson())
                .withCallback(new ResultListener() {
                    @Override
                    public void onResult(int statusCode, String msg) {
                        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                        // Only what is set, carrying the status code; the msg string from the
                        // callback is not forwarded.
                        Message message = Message.obtain();
                        message.what = statusCode;
                        handler.sendMessage(message);
                    }
                }).build();
        // Returns at once; the outcome arrives later through the ResultListener above.
        request.execute();
    }

    /**
     * 构造意见反馈json对象
     */
    private JSONObject buildFeedbackJson() {
        // Values are read at call time. Region and language come from the default Locale, so en_US
        // gives region "US" and language "en".
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        JSONObject json = new JSONObject();
        json.put("contact", contactEdit.getText().toString());
        json.put("advise", adviseEdit.getText().toString());
        json.put("model", Build.MODEL);
        json.put("brand", Build.BRAND);
        json.put("region", Locale.getDefault().getCountry());
        json.put("language", Locale.getDefault().getLanguage());
        return json;
    }

    private void enableSubmit() {
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        submitButton.setEnabled(true);
    }

    /**
     * Static nested class with a weak reference, so a queued message does not keep a closed
     * activity alive. If the reference has been cleared, handleMessage does nothing.
     */
    private static class FeedbackHandler extends Handler {

        WeakReference<FeedbackActivity> activityRef;

        FeedbackHandler(FeedbackActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            dex2jar0.mark(dex2jar0.check() ? 1 : 0);
            if (activityRef.get() != null) {
                String promptMsg;
                // Each branch calls activityRef.get() again. Any exception from these calls is
                // printed rather than thrown out of handleMessage.
                try {
                    switch (msg.what) {
                        // Status 0 is the only case that finishes the activity; the button stays
                        // disabled because the screen is closing.
                        case 0: // 提交成功
                            promptMsg = activityRef.get().getString(R.string.h1);
                            Toast.makeText(activityRef.get(), promptMsg, Toast.LENGTH_SHORT).show();
                            activityRef.get().finish();
                            break;
                        // Status 1003 gets its own message from R.string.h0 but, like other
                        // failures, re-enables submit so the user can try again.
                        case 1003:
                            promptMsg = activityRef.get().getString(R.string.h0);
                            Toast.makeText(activityRef.get(), promptMsg, Toast.LENGTH_SHORT).show();
                            activityRef.get().enableSubmit();
                            break;
                        default:// 意见提交失败
                            promptMsg = activityRef.get().getString(R.string.gz);
                            Toast.makeText(activityRef.get(), promptMsg, Toast.LENGTH_SHORT).show();
                            activityRef.get().enableSubmit();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
