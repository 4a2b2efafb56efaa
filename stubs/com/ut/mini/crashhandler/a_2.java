package com.ut.mini.crashhandler;

/* Stand-in for the user-tracking analytics SDK (com.ut.mini), which only sends data away: no-op. */
public interface a_2 {
}
