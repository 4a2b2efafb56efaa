/*
 * Describes a task's trace mode and time window, and treats a task as expired when it has no
 * window or its deadline, in epoch milliseconds, is not later than now.
 */
package com.taobao.tao.log.query;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 描述任务的状态
 * 
 */
public class TaskStatusInfo {
	public enum TraceMode {
		/**
		 * 实时模式
		 */
		REALTIME, /**
		 * 批量模式
		 */
		BATCH,
		OTHERS
	}

	public static class TaskWindow implements IMTOPDataObject {
		public long deadline;
		public int count;
		public int interval;
	}

	public TraceMode getTraceMode() {
		return traceMode;
	}

	/**
	 * Trace信息的时间窗口
	 */
	public TaskWindow getWindow() {
		return window;
	}

	/**
	 * 无时间窗口或已过截止时间即视为过期
	 */
	public boolean isExpired() {
		// A deadline equal to the current time counts as expired: deadline 1000 at time 1000
		// returns true.
		return null == window || window.deadline <= System.currentTimeMillis();
	}

	private TraceMode traceMode;
	private TaskWindow window;

}
