/*
 * Settings for the keep-alive code: process, service and receiver names for the persistent and
 * assistant processes, an optional listener and an optional restart callback. Every field is final
 * except DAEMON_CLIENT, which the StayAliveClient constructor fills. The shorter constructors pass
 * null for the listener and callback, so users must null-check them, as StayAliveClient does for
 * restartCallBack.
 */
package com.alibaba.mobile.security.daemon;

import android.content.Context;

/**
 * 保活配置
 */
public class StayAliveConfigurations {

    public final StayLiveConfiguration PERSISTENT_CONFIG;
    public final StayLiveConfiguration DAEMON_ASSISTANT_CONFIG;
    public final DaemonListener LISTENER;
    public final DaemonRestartCallBack restartCallBack;
    /**
     * Not final, so a client can attach itself after the configuration has been built.
     */
    public DaemonLifecycle DAEMON_CLIENT;
    

    public StayAliveConfigurations(StayLiveConfiguration persistentConfig, StayLiveConfiguration daemonAssistantConfig) {
        this(persistentConfig, daemonAssistantConfig, null);
    }

    public StayAliveConfigurations(StayLiveConfiguration persistentConfig, StayLiveConfiguration daemonAssistantConfig, DaemonListener listener) {
        this(persistentConfig, daemonAssistantConfig, listener, null);
    }
    
    public StayAliveConfigurations(StayLiveConfiguration persistentConfig, StayLiveConfiguration daemonAssistantConfig, DaemonListener listener, DaemonRestartCallBack callBack) {
        PERSISTENT_CONFIG = persistentConfig;
        DAEMON_ASSISTANT_CONFIG = daemonAssistantConfig;
        LISTENER = listener;
        restartCallBack = callBack;
    }

    /**
     * StayAliveClient.initDaemon matches PROCESS_NAME as a prefix of the running process name.
     */
    public static class StayLiveConfiguration {
        public final String PROCESS_NAME;
        public final String SERVICE_NAME;
        public final String RECEIVER_NAME;

        public StayLiveConfiguration(String processName, String serviceName, String receiverName) {
            PROCESS_NAME = processName;
            SERVICE_NAME = serviceName;
            RECEIVER_NAME = receiverName;
        }
    }

    public interface DaemonListener {

        /**
         * 守护进程已死亡
         */
        void onWatchDaemonDead();

        /**
         * 常驻进程已被拉起
         */
        void onPersistentStart(Context context);

        /**
         * 守护进程已被拉起
         */
        void onDaemonAssistantStart(Context context);
    }


    /**
     * StayAliveClient calls one of these per start request: the plain variant when the start is
     * allowed, and the Fail variant when the count limit is passed.
     */
    public interface DaemonRestartCallBack {

        /**
         * 启动 超过限定次数
         */
        void onPersistentStartFail();

        /**
         * 启动 没有超过限定次数
         */
        void onPersistentStart();

        /**
         * 守护进程超过限定次数
         */
        void onDaemonAssistantStartFail();

        /**
         * 守护进程启动 没有超过限定次数
         */
        void onDaemonAssistantStart();

    }
}
