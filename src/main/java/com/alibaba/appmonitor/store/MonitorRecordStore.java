package com.alibaba.appmonitor.store;

import com.alibaba.appmonitor.model.MonitorRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered monitor records by module and monitor point.
 */
public class MonitorRecordStore {

    private static final MonitorRecordStore INSTANCE = new MonitorRecordStore();

    private final Map<String, MonitorRecord> records = new ConcurrentHashMap<String, MonitorRecord>();

    public static MonitorRecordStore getInstance() {
        return INSTANCE;
    }

    public MonitorRecord queryRecord(String module, String monitorPoint) {
        return records.get(module + "$" + monitorPoint);
    }
}
