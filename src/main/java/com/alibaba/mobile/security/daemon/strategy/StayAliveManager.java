package com.alibaba.mobile.security.daemon.strategy;

/**
 * The stay-alive strategy for the stay-alive manager's own keep-alive: on this host it keeps the processes up as the default one does.
 */
public class StayAliveManager extends DefaultDaemonImpl {
}
