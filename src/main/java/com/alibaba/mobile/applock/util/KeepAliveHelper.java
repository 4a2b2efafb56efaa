/*
 * On Android 4.4 and older, starts a keep-alive child process for PrivacyService when at least one
 * app is locked and no child of this process is running yet. The pid returned by KeepAlive.start
 * is cached in keepAlivePid. getServicePid refreshes that cache from the live child list on each
 * check.
 */
package com.alibaba.mobile.applock.util;

import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.ali.babasecurity.appmonitor.util.ProcessUtils;
import com.ali.babasecurity.privacyknight.heartbeat.KeepAlive;
import com.alibaba.mobile.applock.app.service.PrivacyService;
import com.alibaba.mobile.security.common.AppContext;

import java.util.List;

public class KeepAliveHelper {
  /**
   * 0 means unknown; it is set by a successful start or refreshed by getServicePid.
   */
  private static int keepAlivePid;

  public static void startKeepAlive() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      int n = AppMonitor.getInstance(AppContext.getApplication()).getManager(LockManager.class).countLockedApps();
      if (n > 0 && getServicePid() <= 0) {
        Intent intent = new Intent(AppContext.getContext(), PrivacyService.class);
        intent.setAction("android.intent.action.KEEPALIVE");
        // The service intent carries the KEEPALIVE action; a non-positive pid is taken as failure
        // and leaves the cached pid unchanged.
        int pid = KeepAlive.start(AppContext.getContext(), intent, 10);
        if (pid > 0) {
          keepAlivePid = pid;
        }
      }
    }
  }

  /**
   * Returns the cached pid while it is still a child of this process, else the first child of this
   * process, which is then cached. Returns -1 when there is none.
   */
  private static int getServicePid() {
    List<Integer> res = ProcessUtils.getChildPids(Process.myPid());
    if (keepAlivePid > 0 && res.contains(keepAlivePid)) {
      return keepAlivePid;
    } else {
      if (res.size() > 0) {
        keepAlivePid = res.get(0);
        return keepAlivePid;
      } else {
        keepAlivePid = 0;
        return -1;
      }
    }

  }
}
