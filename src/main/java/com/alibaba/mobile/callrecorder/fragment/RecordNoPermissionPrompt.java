/*
 * Shows a permission prompt whose start button logs a click event and requests each missing
 * required permission from the host activity with REQ_CODE_4. The root view consumes all touches,
 * so views behind the prompt receive none.
 */
package com.alibaba.mobile.callrecorder.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.util.PermissionUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;

import java.util.ArrayList;

/**
 * Fragment for permission prompt
 */
public class RecordNoPermissionPrompt extends Fragment implements View.OnClickListener, View.OnTouchListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View ll = inflater.inflate(R.layout.recorder_no_permission_prompt_layout, container, false);
        // Touches on the root go to onTouch, which consumes them.
        ll.setOnTouchListener(this);
        Button btn = (Button) ll.findViewById(R.id.bt_start);
        btn.setOnClickListener(this);
        return ll;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_start) {
            // Unlike the guide fragment's start button, this event is logged before the check,
            // even when no permission is missing.
            Statistics.onEvent("callrecorder_mainhome_click");
            ArrayList<String> permissions = PermissionUtils.getMissingRequiredPermissions(AppContext.getContext());
            int count = permissions.size();
            // With no missing permissions nothing is requested; otherwise the list is copied into
            // the array requestPermissions takes.
            if (count > 0) {
                String[] requestPermissions = new String[count];
                for (int i = 0; i < count; i++) {
                    requestPermissions[i] = permissions.get(i);
                }
                ActivityCompat.requestPermissions(getActivity(), requestPermissions, PermissionUtils.REQ_CODE_4);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the prompt.
        return true;
    }
}
