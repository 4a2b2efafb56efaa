package com.pnf;

/**
 * Marker class: the statements that call it mark places in the code and do nothing.
 */
public class dex2jar0 {

    public static boolean a() {
        return false;
    }

    public static boolean check() {
        return false;
    }

    public static boolean isFlagSet() {
        return false;
    }

    public static boolean isEnabled() {
        return false;
    }

    public static boolean isActive() {
        return false;
    }

    public static void b(int flag) {
    }

    public static void mark(int flag) {
    }

    public static void setFlag(int flag) {
    }

    public static void setEnabled(int flag) {
    }

    public static void apply(int flag) {
    }
}
