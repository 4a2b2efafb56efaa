package com.alibaba.mobile.security.daemon.strategy;

/**
 * The stay-alive strategy that DaemonStrategyHolder picks on API 23 (Marshmallow): it keeps the
 * two processes up the way DefaultDaemonImpl does.
 */
public class Api23DaemonImpl extends DefaultDaemonImpl {
}
