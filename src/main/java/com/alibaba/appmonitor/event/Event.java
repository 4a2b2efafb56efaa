package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.Poolable;

/**
 * A monitor event of one module and monitor point, pooled; init takes (Integer eventId, String
 * module, String monitorPoint, String uniqueId).
 */
public class Event implements Poolable {

    public int eventId;
    public String module;
    public String monitorPoint;
    public String uniqueId;

    @Override
    public void recycle() {
        eventId = 0;
        module = null;
        monitorPoint = null;
        uniqueId = null;
    }

    @Override
    public void init(Object... args) {
        eventId = (Integer) args[0];
        module = (String) args[1];
        monitorPoint = (String) args[2];
        uniqueId = args.length > 3 ? (String) args[3] : null;
    }
}
