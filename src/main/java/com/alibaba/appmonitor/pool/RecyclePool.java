/*
 * Bounded queue of up to 20 idle objects of one type, with acquire and reuse counters kept per
 * pool and across all pools.
 */
package com.alibaba.appmonitor.pool;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 回收对象池
 */
public class RecyclePool<T extends Poolable> {

	private final int maxSize = 20;
	private Integer sizeCache = null;

	private AtomicLong acquireCount = new AtomicLong(0);
	private AtomicLong reuseCount = new AtomicLong(0);

	private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();

	private Set<Integer> identityHashes = new HashSet<Integer>();

	private static AtomicLong totalAcquires = new AtomicLong(0);
	private static AtomicLong totalReuses = new AtomicLong(0);

	public T acquire() {
		totalAcquires.getAndIncrement();
		acquireCount.getAndIncrement();
		T object = queue.poll();
		if (object != null) {
			// Removing the identity hash lets this object be queued again after a later release.
			synchronized (identityHashes) {
				identityHashes.remove(System.identityHashCode(object));
			}
			//统计数据
			reuseCount.getAndIncrement();
			totalReuses.getAndIncrement();
		}
		return object;
	}

	public void release(T obj) {
		// The object is wiped even when the queue is full and it is dropped.
		obj.recycle();
		if (queue.size() < maxSize) {
			// Identity hashes keep one object from being queued twice, for example after two
			// releases of the same event.
			synchronized (identityHashes) {
				int hashCode = System.identityHashCode(obj);
				if (!identityHashes.contains(hashCode)) {
					identityHashes.add(hashCode);
					queue.offer(obj);
				}
			}
		}
	}
}
