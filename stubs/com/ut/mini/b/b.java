package com.ut.mini.b;

import java.util.Map;

/* Stand-in for the user-tracking analytics SDK (com.ut.mini), which only sends data away: no-op. */
public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** Turns on the SDK's debug upload with these parameters. */
    public void a(Map<String, String> params) {
    }
}
