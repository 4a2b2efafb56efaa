/*
 * Shows short, long and custom-layout toasts from resource ids, doing nothing for a null context.
 * Short toasts reuse one cached Toast, so a new message replaces the one on screen instead of
 * queueing another.
 */
package com.alibaba.mobile.applock.util;

import com.alibaba.mobile.applock.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

  static Toast _toast;

  public static void showShortToast(Context ctx, int resId) {
    if (ctx == null) {
      return;
    }
    if (null == _toast) {
      final Toast tmpToast = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
      _toast = tmpToast;
      _toast.show();
    } else {
      _toast.setText(resId);
      _toast.setDuration(Toast.LENGTH_SHORT);
      _toast.show();
    }
  }

  public static void showCustomToast(Context context, int image, int text) {
    if (context == null) {
      return;
    }
    Toast toast = new Toast(context);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent, so the layout root's own layout params are not applied; toast_ly
    // must contain toast_message and toast_icon.
    View view = inflater.inflate(R.layout.toast_ly, null);
    TextView message = (TextView) view.findViewById(R.id.toast_message);
    ImageView icon = (ImageView) view.findViewById(R.id.toast_icon);
    icon.setImageResource(image);
    message.setText(text);
    toast.setView(view);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.show();
  }

  public static void showLongToast(Context ctx, int msgId) {
    // A resource id of 0 means no message and is ignored.
    if (msgId == 0) {
      return;
    }
    if (ctx == null) {
      return;
    }
    Toast toast = Toast.makeText(ctx, msgId, Toast.LENGTH_LONG);
    toast.show();
  }
}
