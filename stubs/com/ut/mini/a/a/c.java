package com.ut.mini.a.a;

/* Stand-in for the user-tracking analytics SDK (com.ut.mini), which only sends data away: no-op. */
public class c implements a_2 {
    private final String appKey;

    public c(String appKey) {
        this.appKey = appKey;
    }
}
