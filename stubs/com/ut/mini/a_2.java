package com.ut.mini;

/* Stand-in for the user-tracking analytics SDK (com.ut.mini), which only sends data away: no-op. */
public abstract class a_2 {
    /** App version. */
    public abstract String a();

    /** Channel. */
    public abstract String b();

    /** App key holder. */
    public abstract com.ut.mini.a.a.a_2 c();

    public abstract boolean d();

    public abstract boolean e();

    /** Crash handler. */
    public abstract com.ut.mini.crashhandler.a_2 f();

    public abstract boolean g();
}
