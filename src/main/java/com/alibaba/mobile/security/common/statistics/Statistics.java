/*
 * Static facade that routes each call to the DefaultStatistic singleton through the StatisticSink
 * interface, so callers need no instance. Events are dropped until setDisabled(false) has been
 * called.
 */
package com.alibaba.mobile.security.common.statistics;

import java.util.Map;

public class Statistics {

    /**
     * 统计事件
     */
    public static void onEvent(String eventId) {
        StatisticSink handler = DefaultStatistic.getInstance();
        if (handler != null) {
            handler.onEvent(eventId);
        }
    }

    /**
     * 统计事件
     * @param attributes K-V参数
     */
    public static void onEvent(String eventId, Map<String, String> attributes) {
        StatisticSink handler = DefaultStatistic.getInstance();
        if (handler != null) {
            handler.onEvent(eventId, attributes);
        }
    }

    /**
     *
     * @param eventId 事件ID
     * @param args eventParams 必须是偶数。例如"key", "value", "key2", "value2"....
     */
    public static void onEvent(String eventId, Object... args) {
        StatisticSink handler = DefaultStatistic.getInstance();
        if (handler != null) {
            // The argument array is passed on unchanged, so an odd count is rejected inside
            // DefaultStatistic, not here.
            handler.onEvent(eventId, args);
        }
    }


    /**
     * 设置是否关闭统计功能
     *
     * @param disabled false - 打开统计功能。true - 关闭统计功能
     */
    public static void setDisabled(boolean disabled) {
    	StatisticSink handler = DefaultStatistic.getInstance();
    	if (handler != null) {
    		handler.setDisabled(disabled);
    	}
    }
}
