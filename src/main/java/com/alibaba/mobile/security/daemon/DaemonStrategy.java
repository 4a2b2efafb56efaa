/*
 * Contract for a keep-alive strategy, with entry points for the assistant daemon process and the
 * persistent process, plus release. DaemonStrategyHolder picks an implementation by SDK level on
 * first use and caches it in a static field for the life of the process.
 */
package com.alibaba.mobile.security.daemon;

import android.content.Context;
import android.os.Build;

import com.alibaba.mobile.security.daemon.strategy.Api23DaemonImpl;
import com.alibaba.mobile.security.daemon.strategy.DefaultDaemonImpl;

public interface DaemonStrategy {
    /**
     * 开始守护进程
     */
    void startDaemonAssistant(Context context, StayAliveConfigurations configurations);

    /**
     * 开始常驻进程
     */
    void startPersistent(Context context, StayAliveConfigurations configurations);

    /**
     * 释放
     */
    void release();


    class DaemonStrategyHolder {
        private static DaemonStrategy instance;

        public static DaemonStrategy getInstance() {
            if (instance != null) {
                return instance;
            }
            // API 23 gets Api23DaemonImpl. LOLLIPOP_MR1 and every other level get
            // DefaultDaemonImpl, so the first case gives the same result as the default.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                    instance = new DefaultDaemonImpl();
                    break;
                case Build.VERSION_CODES.M:
                    instance = new Api23DaemonImpl();
                    break;
                default:
                    instance = new DefaultDaemonImpl();
            }
            return instance;
        }
    }
}
