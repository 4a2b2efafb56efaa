package com.alibaba.mobile.security.daemon.strategy;

/**
 * The stay-alive strategy for API levels before 21: on this host it keeps the processes up as the default one does.
 */
public class LegacyDaemonImpl extends DefaultDaemonImpl {
}
