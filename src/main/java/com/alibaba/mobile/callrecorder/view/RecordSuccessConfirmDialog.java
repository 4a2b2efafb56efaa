/*
 * Activity laid out as a two-button confirmation. The second button opens the callrecorder route
 * through ARouter and logs value 0, while the first button only logs value 1. Either choice
 * records the callrecorder_outside_click event and closes the screen.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class RecordSuccessConfirmDialog extends BaseActivity {

    private Button firstButton;
    private Button secondButton;

    public static void start(Context context){
        Intent intent = new Intent(context,RecordSuccessConfirmDialog.class);
        // NEW_TASK lets the screen be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_success_confirm_dialog);
        initViews();
        setListeners();
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }

    private void initViews(){
        firstButton = (Button) findViewById(R.id.dialog_button1);
        secondButton = (Button) findViewById(R.id.dialog_button2);
    }

    /**
     * Must run after initViews, because both buttons are dereferenced here.
     */
    void setListeners(){
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleChoice(false);
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleChoice(true);
            }
        });
    }

    private void handleChoice(boolean bFalg){
        // The map holds only the single value entry.
        Map<String, String> map = new HashMap<>(1);
        if (bFalg) {
            ARouter.getInstance().build("/module/callrecorder").navigation();
            map.put("value", String.valueOf(0));
        }else {
            map.put("value", String.valueOf(1));
        }
        Statistics.onEvent("callrecorder_outside_click", map);

        finish();
    }
}
