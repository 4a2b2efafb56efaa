/*
 * Saves an auth code through AppMonitor's AuthManager and tracks whether one is known. The flag
 * starts true when a stored auth code already exists at class load. report sets it after handing
 * over any non-empty code, even when saving throws, because those exceptions are caught and
 * printed.
 */
package com.alibaba.mobile.applock.util;

import android.text.TextUtils;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.AuthManager;
import com.alibaba.mobile.security.common.AppContext;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReportHelper {

  private static AtomicBoolean initialized = new AtomicBoolean();

  static {
    if (!TextUtils.isEmpty(AppMonitor.getInstance(AppContext.getApplication()).getManager(AuthManager.class).getAuthCode())) {
      initialized.set(true);
    } else {
      initialized.set(false);
    }
  }

  public static void report(int mode, String authCode) {
    if (TextUtils.isEmpty(authCode)) {
      return;
    }
    // Mode 1 saves with flag 1; any other mode saves with 0.
    if (mode == 1) {
      reportImmediate(authCode);
    } else {
      reportDeferred(authCode);
    }
    initialized.set(true);
  }

  public static boolean isReady() {
    return initialized.get();
  }

  private static void reportImmediate(String authCode) {
    try {
      AppMonitor.getInstance(AppContext.getApplication()).getManager(AuthManager.class).saveAuthCode(authCode, 1);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private static void reportDeferred(String authCode) {
    try {
      AppMonitor.getInstance(AppContext.getApplication()).getManager(AuthManager.class).saveAuthCode(authCode, 0);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
