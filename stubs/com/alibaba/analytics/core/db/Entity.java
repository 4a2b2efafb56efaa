package com.alibaba.analytics.core.db;

/**
 * Stand-in for the analytics SDK (not available): base class of a row its database stores.
 */
public class Entity {
}
