/*
 * Shows one settings page picked by a type number from the launching intent: type 1 puts the
 * general app lock settings fragment into the settings container, and types 2 and 4 put the
 * default lock settings fragment there. onCreate reads the extras, wires the title bar's left
 * button to close the screen, then commits the fragment. A separate show-lock flag, also read from
 * the intent, is what isMonitorExempt reports, and onStop sets it back to true.
 */
package com.alibaba.mobile.applock.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.fragment.ApplockGeneralSettingFragment;
import com.alibaba.mobile.applock.app.fragment.DefaultLockSettingFragment;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;

public class PreferenceSettingActivity extends BaseActivity{

    /**
     * Page selector; starts at 1 and is overwritten in onCreate before showSettingFragment reads
     * it.
     */
    private int preferenceType = 1;
    /**
     * Taken from the launching intent; restored to true once the activity stops.
     */
    private boolean showLockPreference = true;
    private CommonTitleBar titleBar;

    @Override
    protected int getThemeStatusBarColor() {
        return getResources().getColor(R.color.color_new_user_guide_bg);
    }

    @Override
    protected int getStatusBarColor() {
        return R.drawable.app_list_title_bg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Intent intent = getIntent();
        // An intent rejected by ActivityUtils ends the screen before any extra is read or any view
        // is touched.
        if(!ActivityUtils.isValidIntent(intent)){
            finish();
            return;
        }
        showLockPreference = intent.getBooleanExtra("preference_setting_show_lock", true);
        getSupportFragmentManager();
        // -1 means the int extra is absent or not an int, so the string form is tried next.
        preferenceType = intent.getIntExtra("prefType", -1);
        if(preferenceType == -1) {
            // the type may also be passed as a string extra
            try {
                // Integer.parseInt throws NumberFormatException for a null (missing extra) and for
                // a non-numeric string, so "x" or no extra at all ends with type 1, while "4"
                // gives 4.
                preferenceType = Integer.parseInt(getIntent().getStringExtra("prefType"));
            } catch (NumberFormatException e){
                e.printStackTrace();
                preferenceType = 1;
            }
        }
        titleBar = (CommonTitleBar)findViewById(R.id.settings_title);
        titleBar.setBackground(getResources().getDrawable(R.drawable.app_list_title_bg));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showSettingFragment();
        setUseStatusBarColor(false);
    }

    private void showSettingFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DefaultLockSettingFragment defFragment = new DefaultLockSettingFragment();
        ApplockGeneralSettingFragment generalSettingFragment = new ApplockGeneralSettingFragment();
        // Type 2 (the fingerprint hint) opens the lock type page with the fingerprint switch. Any
        // other type adds no fragment and leaves the container empty.
        switch (preferenceType){
            case 1:
                transaction.replace(
                        R.id.settings_fragment,
                                generalSettingFragment).
                        commitAllowingStateLoss();
                break;

            case 2:
            case 4:
                transaction.replace(
                        R.id.settings_fragment,
                                defFragment).
                        commitAllowingStateLoss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isMonitorExempt(Intent intent) {
        // When the intent is valid, the flag is re-read from it; otherwise the last stored value
        // is returned.
        if(ActivityUtils.isValidIntent(intent)) {
            showLockPreference = intent.getBooleanExtra("preference_setting_show_lock", true);
        }
        return showLockPreference;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After any stop the flag is true again, so a false value from one intent lasts only until
        // the activity stops.
        if(!showLockPreference){
            showLockPreference = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
