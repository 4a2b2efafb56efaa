/*
 * Holds a Toast built from a given custom view and duration; show() displays it and returns the
 * wrapper so calls can be chained.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastWrapper {

    private Toast toast;

    public ToastWrapper() {

    }

    public ToastWrapper(Context context, View view, int duration) {
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
    }

    public ToastWrapper show() {
        toast.show();
        return this;
    }
}
