/*
 * Keeps one pooled event per monitor record, so repeated calls for the same module, monitor point
 * and unique id get the same event. getOrCreateEvent picks a key record, then looks up the event
 * or creates it under a class-wide lock. The key is the registered record for STAT events, or a
 * pooled record built from the arguments. recycle returns every cached event to the object pool
 * and empties the map.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.appmonitor.event.Event;
import com.alibaba.appmonitor.event.EventType;
import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.appmonitor.pool.Poolable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于缓存事件
 * 
 */
public class MonitorEventCache implements Poolable {

    private Map<MonitorRecord, Event> events = Collections.synchronizedMap(new HashMap<MonitorRecord, Event>());

    public List<Event> getEvents() {
        return new ArrayList<Event>(events.values());
    }

    public Event getOrCreateEvent(Integer eventType, String module, String monitorPoint, String uniqueId,
            Class<? extends Event> clazz) {
        boolean recycleRecord = true;
        MonitorRecord record;
        // 首先判断是否是STAT类型
        if (eventType == EventType.STAT.getEventId()) {
            record = MonitorRecordList.getInstance().findRecord(module, monitorPoint);
            // The registered record is shared through MonitorRecordList, so it must never go back
            // to the pool.
            recycleRecord = false;
        } else {
            record = ObjectPool.getInstance().obtain(MonitorRecord.class, module, monitorPoint, uniqueId);
        }

        Event event = null;

        if (record != null) {
            if (events.containsKey(record)) {
                event = events.get(record);
            } else {
                // The second lookup under the lock stops two threads from both creating an event
                // for the same key. A newly stored record has become a map key, so it must stay
                // out of the pool.
                synchronized (MonitorEventCache.class) {
                    event = events.get(record);
                    if (event == null) {
                        event = ObjectPool.getInstance().obtain(clazz, eventType, module, monitorPoint, uniqueId);
                        events.put(record, event);
                        recycleRecord = false;
                    }
                }
            }
        }

        if (recycleRecord && record != null) {
            ObjectPool.getInstance().recycle(record);
        }

        return event;
    }

    @Override
	public void recycle() {
        // Iterating the values of a synchronized map needs a manual lock on the map itself.
        synchronized (events) {
            for (Event event : events.values()) {
                ObjectPool.getInstance().recycle(event);
            }
            events.clear();
        }
    }

    @Override
	public void init(Object... args) {
        if (events == null) {
            events = Collections.synchronizedMap(new HashMap<MonitorRecord, Event>());
        }
    }
}
