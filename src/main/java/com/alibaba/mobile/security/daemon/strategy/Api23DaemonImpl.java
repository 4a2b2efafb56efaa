package com.alibaba.mobile.security.daemon.strategy;

/**
 * The stay-alive strategy for API 23 (Marshmallow): on this host it keeps the processes up as the default one does.
 */
public class Api23DaemonImpl extends DefaultDaemonImpl {
}
