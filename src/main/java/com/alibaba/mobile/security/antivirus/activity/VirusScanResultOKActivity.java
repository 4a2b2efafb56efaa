/*
 * Shows a scan-passed screen and, 3 seconds after creation, moves on by itself to the scan result
 * route. It passes false for virusNeedJumpResultOkPage, true for virusNeedShowRate and true for
 * both ignore flags. One Handler holds the delayed message. The back button and onDestroy both
 * clear that Handler, so the automatic move cannot fire after the user has gone home or the
 * activity is gone. initHandler must run before scheduleAutoJump, or the delayed send would hit a
 * null handler.
 */
package com.alibaba.mobile.security.antivirus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.antivirus.R;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.IconTextView;

@Route(path = "/antivirus/virus_scan_result_ok")
public class VirusScanResultOKActivity extends BaseActivity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Statistics.onEvent("antivirus_result_ok_opened");

        initHandler();
        initViews();
        scheduleAutoJump();
    }

    private void initViews() {
        setContentView(R.layout.activity_virus_scan_result_ok);
        IconTextView backButton = (IconTextView) findViewById(R.id.btn_topbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    // Dropping every pending message cancels the delayed move, so only the home
                    // navigation happens.
                    handler.removeCallbacksAndMessages(null);
                }
                ARouter.getInstance().build("/main/main_home").navigation();
                finish();
            }
        });

        TextView titleBar = (TextView) findViewById(R.id.txt_topbar_title);
        titleBar.setText(R.string.antivirus_moudule_name);
        RelativeLayout topbarSetting = (RelativeLayout) findViewById(R.id.layout_topbar_setting);
        topbarSetting.setVisibility(View.GONE);
    }

    private void initHandler() {
        // Any message runs the move, whatever its what value; the only message ever sent is what 0
        // from scheduleAutoJump.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                ARouter.getInstance().build("/antivirus/virus_scan_result")
                        .withBoolean("virusNeedJumpResultOkPage", false)
                        .withBoolean("virusNeedShowRate", true)
                        .withBoolean("virusIgnoreClipboard", true)
                        .withBoolean("virusIgnoreDBUpdate", true).navigation();
                finish();
                // Returning false lets the message fall through to Handler.handleMessage, which
                // does nothing in the base class.
                return false;
            }
        });
    }

    private void scheduleAutoJump() {
        // The 3000 ms delay is counted from onCreate, not from when the screen becomes visible.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Needed because the queued message would otherwise still navigate and call finish
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
