/*
 * Shows a guide panel explaining how to grant the floating window or accessibility permission,
 * picked by the "permission" extra. Without a type it finishes at once; otherwise it inflates the
 * panel and fills its text and image. The close button, the back key and any touch-down outside
 * the panel all finish the screen with no exit animation.
 */
package com.ali.money.shield.boost;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.alibaba.mobile.security.libui.activity.BaseActivity;

public class PermissionGuideActivity extends BaseActivity {

    private View layoutPermission;
    private TextView descText;
    private ImageView guideImage;
    private ImageView closeButton;
    
    // 1: float window permission, 2: accessibility permission
    private int permissionType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getIntent() != null) {
            permissionType = getIntent().getIntExtra("permission", 0);
        }
        
        // A missing extra also gives 0, so the screen closes before any layout is set and
        // layoutPermission stays null.
        if (permissionType == 0) {
            finish();
        } else {
            setContentView(R.layout.boost_permission_activity);
            initViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }
    
    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }
    
    /**
     * Finishes directly so the exit runs with transitions disabled.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; the event is still passed on to the views either way.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            checkTouchOutside(ev, layoutPermission);
            break;
        }
        
        return super.dispatchTouchEvent(ev);
    }
    
    private void initViews() {
        layoutPermission = findViewById(R.id.layout_permission);
        descText = (TextView) findViewById(R.id.tv_permission_desc);
        guideImage = (ImageView) findViewById(R.id.iv_permission_guide);
        closeButton = (ImageView) findViewById(R.id.iv_permission_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        
        // Other types leave the layout's default text and image.
        if (1 == permissionType) {
            descText.setText(R.string.open_drawoverotherapps_permission_desc);
            guideImage.setImageResource(R.drawable.permission_float_window_guide);
        } else if (2 == permissionType) {
            descText.setText(R.string.open_accessibility_permission_desc);
            guideImage.setImageResource(R.drawable.permission_accessibility_guide);
        }
        
    }
    
    // Closes the guide when a touch lands outside the permission layout
    private void checkTouchOutside(MotionEvent ev, View layout) {
        // Covers the case where the layout was never inflated because the type was 0.
        if (layout == null) {
            return;
        }
        
        try {
            // Builds the panel's screen rectangle from its on-screen position and size: a panel at
            // (100, 200) sized 300 by 400 spans x 100 to 400 and y 200 to 600, so a touch at rawX
            // 50 closes the guide, while one exactly on an edge does not.
            int[] location = { 0, 0 };
            layout.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + layout.getWidth();
            int bottom = top + layout.getHeight();
            if ((ev.getRawX() < left) || (ev.getRawX() > right) ||
                (ev.getRawY() < top) || (ev.getRawY() > bottom)) {
                finish();
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
