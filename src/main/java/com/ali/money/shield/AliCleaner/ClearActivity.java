/*
 * Entry screen of the cleaner, reached through the ARouter path below. If CleanerUtil reports a
 * recent check, it opens OptimizedActivity with the available memory and storage and then finishes
 * itself. Otherwise it builds the title bar and an AliCleanerFrame and starts the scan once both
 * storage permissions are held. If they are not held, it requests them with code 1. The permission
 * result hides the permission panel and starts the scan, or shows the panel with a button that
 * asks again, and each result is logged to Statistics. Back presses go to the frame first.
 */
package com.ali.money.shield.AliCleaner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewStub;

import com.ali.money.shield.AliCleaner.utils.CleanerUtil;
import com.ali.money.shield.AliCleaner.utils.ViewProviders;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;

import java.util.HashMap;
import java.util.Map;

import permission.util.PermissionUtil;

@Route(path = "/clean/activity_clean")
public class ClearActivity extends BaseActivity implements ViewProviders.ViewProvider {

    private CommonTitleBar titleBar;
    private View contentView;
    private AliCleanerFrame cleanerFrame;
    private View permissionView;

    /**
     * The same pair is used both to check and to request, so the scan starts only when both are
     * granted.
     */
    private static String[] STORAGE_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cleaner_enter event is logged in both branches, with optimized set to 1 or 0.
        final boolean optimized = CleanerUtil.isCheckUpdateRecent();
        if (optimized) {
            OptimizedActivity.start(this, 0L, 0L, CleanerUtil.getAvailMemory(), CleanerUtil.getAvailStorage());
            // finish does not return; the event below is still logged. In this branch cleanerFrame
            // stays null, and the lifecycle null checks cover that.
            finish();
            Map<String, String> param = new HashMap<String, String>(1);
            param.put("optimized", String.valueOf(1));
            Statistics.onEvent("cleaner_enter", param);
        } else {
            Map<String, String> param = new HashMap<String, String>(1);
            param.put("optimized", String.valueOf(0));
            Statistics.onEvent("cleaner_enter", param);

            setContentView(R.layout.cleaner_activity_layout);
            titleBar = (CommonTitleBar) findViewById(R.id.common_title);
            titleBar.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // The frame is created before the permission check, so resume, pause and back reach it
            // even while permission is pending. Only startScan waits for permission.
            cleanerFrame = new AliCleanerFrame(this, (ViewStub) findViewById(R.id.activity_container));
            permissionView = findViewById(R.id.layout_permission);
            // The panel starts hidden. refreshPermissionState shows it only after a permission
            // result that lacks a grant.
            permissionView.setVisibility(View.GONE);

            boolean hasStoragePermission = PermissionUtil.hasPermissions(this, STORAGE_PERMISSIONS);

            if (!hasStoragePermission) {
                requestStoragePermission();
            } else {
                if (cleanerFrame != null) {
                    cleanerFrame.startScan();
                }
            }
        }
    }

    /**
     * Follows onResume and onPause so that handleBack falls through to the default back action
     * only while the activity is in the foreground.
     */
    private boolean resumed;

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        if (cleanerFrame != null) {
            cleanerFrame.resume();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        if (cleanerFrame != null) {
            cleanerFrame.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cleanerFrame != null) {
            cleanerFrame.destroy();
            cleanerFrame = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The boolean result is ignored here; it only matters to direct callers of handleBack.
        handleBack();
    }

    @Override
    public View getView() {
        // The title bar is the view supplied to ViewProviders callers.
        return titleBar;
    }

    /**
     * Returns false when the frame consumed the press. Otherwise it returns true, whether or not
     * the activity was resumed and the default back action ran. For example, after onPause with no
     * frame, it returns true and does nothing.
     */
    public boolean handleBack() {
        if (cleanerFrame != null && cleanerFrame.handleBack()) {
            return false;
        } else {
            if (resumed) {
                super.onBackPressed();
            }
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1 is the request code passed in requestStoragePermission.
        if (1 == requestCode) {
            // The UI is refreshed before logging. The loop indexes permissions and grantResults in
            // parallel, one event per storage permission found.
            refreshPermissionState();
            for (int i = 0; i < grantResults.length; i++) {
                if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Map<String, String> param = new HashMap<String, String>(1);
                    param.put("from","0");
                    // A granted result is logged as "1"; any denial is logged as "0".
                    param.put("result",String.valueOf(grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1:0));
                    Statistics.onEvent("result_permission_write_external_storage",param);
                }

                if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Map<String, String> param = new HashMap<String, String>(1);
                    param.put("result",String.valueOf(grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1:0));
                    param.put("from","0");
                    Statistics.onEvent("result_permission_read_external_storage",param);
                }
            }
        }
    }

    private void refreshPermissionState() {
        if (PermissionUtil.hasPermissions(this, STORAGE_PERMISSIONS)) {
            permissionView.setVisibility(View.GONE);
            if(cleanerFrame != null) {
                // Any Throwable from startScan is swallowed, so a failed scan start leaves the
                // screen as it is.
                try{
                    cleanerFrame.startScan();
                }catch (Throwable e) {
                    // empty
                }
            }
        } else {
            permissionView.setVisibility(View.VISIBLE);
            // A new listener is set on each refresh that lacks a grant, replacing the previous
            // one.
            findViewById(R.id.btn_enable_permission).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStoragePermission();
                }
            });
        }
    }

    private void requestStoragePermission() {
        Map<String, String> param = new HashMap<String, String>(1);
        param.put("from","0");
        Statistics.onEvent("show_permission_write_external_storage",param);
        // The result comes back through onRequestPermissionsResult with code 1.
        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
    }

}
