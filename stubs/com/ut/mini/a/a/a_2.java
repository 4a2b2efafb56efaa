package com.ut.mini.a.a;

/* Stand-in for the user-tracking analytics SDK (com.ut.mini), which only sends data away: no-op. */
public interface a_2 {
}
