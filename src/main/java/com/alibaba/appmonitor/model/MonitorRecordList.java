/*
 * Holds a process-wide in-memory list of registered monitor records. The list is filled by
 * addRecord and by findRecord when it falls back to MonitorRecordStore.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.appmonitor.store.MonitorRecordStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存监控记录
 * 
 */
public class MonitorRecordList {
    private static MonitorRecordList instance;

    public List<MonitorRecord> records;

    public static MonitorRecordList getInstance() {
        if (instance == null) {
            instance = new MonitorRecordList(3);
        }

        return instance;
    }

    private MonitorRecordList(int count) {
        records = new ArrayList<MonitorRecord>(count);
    }

    public void addRecord(MonitorRecord record) {
        // contains uses MonitorRecord.equals, so a record with the same extra, module and monitor
        // point is not added twice.
        if (!records.contains(record)) {
            records.add(record);
        }
    }

    /**
     * 从缓存中或从数据库中查找监控记录
     */
    public MonitorRecord findRecord(String module, String monitorPoint) {
        MonitorRecord record = null;

        // A null module or monitor point gives null without touching the list or the store.
        if (module != null && monitorPoint != null && records != null) {
            // 从内存缓存里面找
            for(int i = 0, count = records.size(); i < count; i ++) {
                record = records.get(i);
                // Matches on module and monitor point only, ignoring extra; the first match wins,
                // and a store hit is cached for later calls.
                if (record != null && record.getModule().equals(module) && record.getMonitorPoint().equals(monitorPoint)) {
                    return record;
                }
            }

            // 从数据库里面找
            record = MonitorRecordStore.getInstance().queryRecord(module, monitorPoint);
            if (record != null) {
                records.add(record);
            }

            return record;
        }

        return record;
    }
}
