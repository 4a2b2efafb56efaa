/*
 * Transparent trampoline that requests either the floating window permission or accessibility
 * access, chosen by the "permission" extra. The check runs on the first onResume only: if already
 * granted it finishes, otherwise it opens the system request and, 500 ms later, launches
 * PermissionGuideActivity with the same type. When the system result or the guide returns,
 * onActivityResult finishes this activity.
 */
package com.ali.money.shield.boost;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.utils.CleanerUtil;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.libui.activity.BaseActivity;

public class EmptyPermissionActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared on first resume, so returning from the settings screen resumes
     * without rerunning the check.
     */
    private boolean pendingCheck = false;
    
    // 1: float window permission, 2: accessibility permission
    private int permissionType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingCheck = true;
        
        if (getIntent() != null) {
            permissionType = getIntent().getIntExtra("permission", 0);
        }
    }
    
    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }
    
    /**
     * Any result, granted or not, ends the trampoline.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (pendingCheck) {
            pendingCheck = false;
            
            if (1 == permissionType) {
                if (CleanerUtil.hasFloatWindowPermission()) {
                    finish();
                } else {
                    // A false return means the request screen could not be opened; a toast and
                    // statistics event follow and the activity stays open.
                    boolean ret = CleanerUtil.requestOverlayPermission(this);
                    if (ret) {
                        // Delays the guide by 500 ms after the request is started, so the guide is
                        // launched after the settings request.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                openPermissionGuide();
                            }
                        }, 500);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.boost_plus_unsupport_toast, Toast.LENGTH_SHORT).show();
                        Statistics.onEvent("float_window_permission");
                    }
                }
            } else if (2 == permissionType) {
                boolean enabled = false;
                
                // Already enabled means there is nothing to request, so the trampoline closes.
                if (CleanerUtil.isAccessibilityServiceEnabled()) {
                    finish();
                } else {
                    enabled = CleanerUtil.openAccessibilitySettings(this);
                    if (enabled) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                openPermissionGuide();
                            }
                        }, 500);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.boost_plus_unsupport_toast, Toast.LENGTH_SHORT).show();
                        Statistics.onEvent("accessibility_permission");
                    }
                }
            } else {
                // Types other than 1 or 2, including the 0 default, finish immediately.
                finish();
            }
        }
    }
    
    /**
     * Passes the same permission type on and turns off the start animation so the guide appears
     * without a transition.
     */
    private void openPermissionGuide() {
        Logger2.debug("Boost.Permission", "EmptyPermissionActivity openPermissionGuide...");
        Intent intent = new Intent(this, PermissionGuideActivity.class);
        intent.putExtra("permission", permissionType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
