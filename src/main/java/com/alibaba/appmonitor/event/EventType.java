package com.alibaba.appmonitor.event;

/**
 * Kinds of monitor events. STAT events share the registered record of their monitor point.
 */
public enum EventType {
    STAT(3);

    private final int eventId;

    EventType(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }
}
