package com.alibaba.mobile.security.daemon.strategy;

/**
 * The stay-alive strategy for API levels before 21: it keeps the two processes up the way
 * DefaultDaemonImpl does, and while it is in use DaemonService does not ask the system to
 * restart it (START_NOT_STICKY).
 */
public class LegacyDaemonImpl extends DefaultDaemonImpl {
}
