/*
 * Contract for analytics back ends: an on/off switch plus event reporting with no attributes, an
 * attribute map, or alternating key-value arguments.
 */
package com.alibaba.mobile.security.common.statistics;

import java.util.Map;

interface StatisticSink {
	/**
	 *
	 * @param disabled false - 统计功能打开，true-统计功能关闭
	 */
	public void setDisabled(boolean disabled);

	public void onEvent(String eventId);

	public void onEvent(String eventId, Map<String, String> attributes);
	/**
	 *
	 * @param params 参数为键值对，长度必须是偶数，如：<br>"111", "222",<br> "333", "444"
	 */
	public void onEvent(String eventId, Object... params);
}
