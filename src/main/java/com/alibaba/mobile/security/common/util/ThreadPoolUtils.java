/*
 * Provides one lazily created, process-wide pool of three threads with a queue of 128 tasks.
 * getExecutor builds it on first use by double-checked locking on a volatile field.
 * NamedThreadFactory names each thread and sets its background priority once the thread starts
 * running.
 */
package com.alibaba.mobile.security.common.util;

import android.os.Process;
import android.text.TextUtils;

import com.pnf.dex2jar0;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {

	/**
	 * Volatile, so the unlocked read in getExecutor sees a fully constructed executor published by
	 * another thread.
	 */
	private static volatile ThreadPoolExecutor executor;

	private static class NamedThreadFactory implements ThreadFactory {
		private final AtomicInteger threadCount = new AtomicInteger();
		/**
		 * Nothing assigns this, so threads are always named like "MSSDK DefaultPool Thread:0",
		 * with the counter rising per thread.
		 */
		private String namePrefix = "";
		private int priority = Process.THREAD_PRIORITY_BACKGROUND;

		public NamedThreadFactory(int priority) {
			this.priority = priority;
		}

		@Override
		public Thread newThread(final Runnable runnable) {
			dex2jar0.b(dex2jar0.a() ? 1 : 0);
			StringBuilder namePrefix = new StringBuilder(32);
			namePrefix.append("MSSDK ");
			if (!TextUtils.isEmpty(this.namePrefix)) {
				namePrefix.append(this.namePrefix).append(' ');
			} else {
				namePrefix.append("DefaultPool ");
			}
			namePrefix.append("Thread:").append(threadCount.getAndIncrement());

			Thread thread = new Thread(runnable, namePrefix.toString()) {
				@Override
				public void run() {
					// The priority is set inside run because Process.setThreadPriority(int) acts
					// on the calling thread, which here is the new thread itself.
					Process.setThreadPriority(priority);
					super.run();
				}
			};

			return thread;
		}
	}

	public static ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			synchronized (ThreadPoolUtils.class) {
				if (executor == null) {
					// With core and max both 3 and a queue of 128, at most 3 tasks run and 128
					// wait. A further submission is rejected by the default AbortPolicy with
					// RejectedExecutionException.
					executor = createExecutor(3, 3, 60, 128, new NamedThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
				}
			}
		}
		return executor;
	}


	private static ThreadPoolExecutor createExecutor(int coreSize,
			int maxSize, int keepAliveSecond, int queueSize,
			ThreadFactory threadFactory) {
		ThreadPoolExecutor executorTmp = null;
		LinkedBlockingQueue<Runnable> workQueue = null;
		// A queueSize of zero or less gives an unbounded queue. The pool then never grows past
		// coreSize, since extra threads start only when the queue refuses a task.
		if (queueSize > 0){
			workQueue = new LinkedBlockingQueue<Runnable>(queueSize);
		} else {
			workQueue = new LinkedBlockingQueue<Runnable>();
		}
		executorTmp = new ThreadPoolExecutor(coreSize, maxSize,
				keepAliveSecond, TimeUnit.SECONDS, workQueue, threadFactory);

		if (keepAliveSecond > 0) {
			// Lets even core threads exit after keepAliveSecond idle seconds, so an idle pool
			// holds no threads. allowCoreThreadTimeOut rejects a non-positive keep-alive, which
			// this check avoids.
			executorTmp.allowCoreThreadTimeOut(true);
		}
		return executorTmp;
	}
}
