package com.ut.mini;

import android.app.Application;

import java.util.Map;

/* Stand-in for the user-tracking analytics SDK (com.ut.mini), which only sends data away: no-op. */
public class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private final Tracker tracker = new Tracker();

    public static c_2 a() {
        return INSTANCE;
    }

    /** Starts the SDK for the application with its settings. */
    public void a(Application application, a_2 settings) {
    }

    /** The default tracker. */
    public Tracker d() {
        return tracker;
    }

    public static class Tracker {
        /** Sends one event record. */
        public void a(Map<String, String> record) {
        }
    }
}
