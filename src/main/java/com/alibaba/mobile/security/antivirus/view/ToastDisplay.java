/*
 * Wraps a Toast built around a caller-supplied view and duration; show() displays it and returns
 * this for chaining.
 */
package com.alibaba.mobile.security.antivirus.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastDisplay {

	private Toast toast;

	public ToastDisplay() {
	}

	public ToastDisplay(Context context, View view, int duration){
		toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
	}

	public ToastDisplay show(){
		toast.show();
		return this;
	}

}
