/*
 * Holds per-process state for trace ids in one lazily created instance; init records the app key,
 * time to live, start time and a four-digit process id suffix, and returns the instance for
 * chaining.
 */
package com.taobao.tao.log.trace;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 埋点信令构建器
 * 
 */
public class TraceIdBuilder {

	private static class SingletonHolder {
		private static final TraceIdBuilder instance = new TraceIdBuilder();
	}

	public static TraceIdBuilder getInstance() {
		return SingletonHolder.instance;
	}

	public TraceIdBuilder init(String appKey, long ttl) {
		this.ttl = ttl;
		startTime = System.currentTimeMillis();
		this.appKey = appKey;
		// pid padded or cut to four digits
		pidSuffix = Integer.toString(android.os.Process.myPid());
		// Example: pid 123456 keeps 3456, and pid 87 becomes 0087.
		if (pidSuffix.length() > 4) {
			pidSuffix = pidSuffix.substring(pidSuffix.length() - 4);
		} else if (pidSuffix.length() < 4) {
			while (4 > pidSuffix.length()) {
				pidSuffix = "0" + pidSuffix;
			}
		}
		return this;
	}

	private long startTime;// 本次trace起始时间戳(毫秒)
	private String appKey;
	private String pidSuffix;// pid后四位

	private char traceType = 'C';
	private long ttl;// 有效期
	private AtomicInteger sequence = new AtomicInteger(1);
}
