package com.ut.mini;

/* Stand-in for the user-tracking analytics SDK (com.ut.mini), which only sends data away: no-op. */
public class g {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    /** The current page; none is tracked. */
    public String b() {
        return null;
    }
}
