package com.alibaba.mtl.appmonitor;

/**
 * Stand-in for the app-monitor SDK's commit calls (not available). Monitor data is sent away, so
 * the commits do nothing.
 */
public class a_2 {

    /** Success and failure commits. */
    public static class a_3 {
        public static void a(String module, String monitorPoint, String arg) {
        }

        public static void a(String module, String monitorPoint, String arg1, String arg2) {
        }

        public static void a(String module, String monitorPoint, String arg1, String arg2, String arg3) {
        }
    }

    /** Counter commits. */
    public static class b {
        public static void a(String module, String monitorPoint, String arg, double value) {
        }
    }
}
