/*
 * Static checks that throw a plain Exception carrying String.valueOf of the given message, if one
 * is passed; otherwise they return normally or hand back the reference that was checked.
 */
package com.alibaba.wlc.common.utils;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) throws Exception {
        if (reference == null) {
            throw new Exception();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) throws Exception {
        if (reference == null) {
            throw new Exception(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static void checkArgument(boolean expression, Object errorMessage)
            throws Exception {
        if (!expression)
            throw new Exception(String.valueOf(errorMessage));
    }

    public static void checkNotEmpty(String string, Object errorMessage) throws Exception {
        // Only the empty string is rejected here; a string made only of spaces passes.
        if (string.isEmpty()) {
            throw new Exception(String.valueOf(errorMessage));
        }
    }
}
