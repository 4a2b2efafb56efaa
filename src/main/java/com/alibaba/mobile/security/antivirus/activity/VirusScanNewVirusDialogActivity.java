/*
 * Shows a dialog-style screen warning that one app, named by the intent extras virusPackageName
 * and virusAppName, was flagged, and lets the user ignore it or uninstall it. onCreate registers
 * the activity with the app monitor's LockManager unless checkIntent accepts the intent. It then
 * logs a show event, reads the extras, builds the views and sets a preference asking for an
 * immediate scan. Either button records a dismiss event whose value is "0" for ignore or "1" for
 * delete, then closes the screen.
 */
package com.alibaba.mobile.security.antivirus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.antivirus.R;
import com.alibaba.mobile.security.antivirus.util.AppUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;

import java.util.HashMap;

/**
 * 在防病毒模块发现新应用
 */
@Route(path = "/antivirus/virus_scan_new_virus_dialog")
public class VirusScanNewVirusDialogActivity extends FragmentActivity implements View.OnClickListener {
    private String packageName;
    private String appName;
    private ImageView appIcon;
    private Button ignoreButton;
    private Button deleteButton;

    /**
     * Shared map of event parameters; onClick clears it before each event so only the current
     * "value" key is sent.
     */
    HashMap<String, String> extras;

    public VirusScanNewVirusDialogActivity() {
        extras = new HashMap<String, String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // checkIntent returns false here, so registration always happens unless a subclass
            // overrides it to return true. An exception from the monitor lookup or the
            // registration closes the screen before any view exists.
            if (!checkIntent(getIntent())) {
                AppMonitor.getInstance(AppContext.getApplication()).getModule(LockManager.class).registerActivity(this);
            }
        }catch (Exception e) {
            finish();
            return;
        }

        Statistics.onEvent("antivirus_new_virus_dialog_show");

        // Order matters: initViews reads packageName and appName, so the extras must be read
        // first.
        readIntentExtras();
        initViews();
        markDialogShown();
    }

    protected boolean checkIntent(Intent intent){
        return false;
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        // Either extra may be missing; a null appName then shows up as the text "null" in the
        // description.
        packageName = intent.getStringExtra("virusPackageName");
        appName = intent.getStringExtra("virusAppName");
        Log.d("VirusScanNewVirusDA", "packageName = " + packageName + "_appName = " + appName);
    }

    private void initViews() {
        SystemBarHelper.setStatusBarTint(this, getResources().getColor(R.color.newVirusFoundDialogBg));

        setContentView(R.layout.activity_dialog_virus_scan_new_virus);

        TextView desc = (TextView) findViewById(R.id.vsnvda_desc);
        appIcon = (ImageView) findViewById(R.id.vsnvda_app_icon);
        ignoreButton = (Button) findViewById(R.id.vsnvda_ignore);
        deleteButton = (Button) findViewById(R.id.vsnvda_delete);

        // The third argument is a bundled drawable passed along with the package name for the icon
        // lookup.
        appIcon.setImageDrawable(AppUtils.getAppIcon(this, packageName, R.drawable.icon_new_issue_founded));
        desc.setText(appName + " " + getResources().getString(R.string.antivirus_scan_app_install_dialog_desc));
        ignoreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void markDialogShown() {
        VirusScanPrefs prefs = new VirusScanPrefs(this);
        // The flag stays set after the screen closes, whichever button the user taps.
        prefs.setHasNewVirusNeedScanNow(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        extras.clear();
        if (id == R.id.vsnvda_ignore) {
            extras.put("value", "0");
            Statistics.onEvent("antivirus_new_virus_dialog_dismiss", extras);
            finish();
        } else if (id == R.id.vsnvda_delete) {
            // Uninstall is only requested; the activity records the event and finishes at once
            // without waiting for the outcome.
            AppUtils.uninstallApp(this, packageName);
            extras.put("value", "1");
            Statistics.onEvent("antivirus_new_virus_dialog_dismiss", extras);
            finish();
        }
    }
}
