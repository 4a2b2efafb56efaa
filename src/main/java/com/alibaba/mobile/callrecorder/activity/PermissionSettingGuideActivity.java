/*
 * Shows a permission setting guide and closes it, with no transition animation, when the user
 * presses back, taps the close icon, or presses down anywhere outside the permission layout.
 */
package com.alibaba.mobile.callrecorder.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.security.libui.activity.BaseActivity;

public class PermissionSettingGuideActivity extends BaseActivity {

    private View permissionLayout;

    private ImageView closeButton;

    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_permission_setting_guide_activity);
        initViews();
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                finishIfTouchOutside(ev, permissionLayout);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initViews() {
        permissionLayout = findViewById(R.id.layout_permission);
        closeButton = (ImageView) findViewById(R.id.iv_permission_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private void finishIfTouchOutside(MotionEvent event, View view) {
        if (view != null) {
            try {
                // The layout's window coordinates give its bounds; a touch exactly on an edge
                // counts as inside.
                final int[] xy = new int[]{0, 0};
                view.getLocationInWindow(xy);

                final int x = xy[0];
                final int y = xy[1];
                final int right = x + view.getWidth();
                final int bottom = y + view.getHeight();
                if (event.getX() < x || event.getX()> right || event.getY() < y || event.getY() > bottom) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
