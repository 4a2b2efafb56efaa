/*
 * Contract for pooled objects: init fills one, recycle wipes it.
 */
package com.alibaba.appmonitor.pool;

/**
 * for pool
 * 
 */
public interface Poolable {

	void recycle();

	void init(Object... args);
}
