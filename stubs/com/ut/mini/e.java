package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the user-tracking analytics SDK (com.ut.mini), which only sends data away: no-op. */
public class e {

    /** Builds one event record. */
    public static class a_2 {
        private final Map<String, String> record = new HashMap<String, String>();

        public a_2(String eventId) {
            record.put("event", eventId);
        }

        /** The page (session) the event belongs to. */
        public a_2 a(String page) {
            record.put("page", page);
            return this;
        }

        public a_2 a(Map<String, String> properties) {
            record.putAll(properties);
            return this;
        }

        public Map<String, String> a() {
            return record;
        }
    }
}
