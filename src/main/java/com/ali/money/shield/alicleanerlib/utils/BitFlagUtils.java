/*
 * Reports whether bit 0x10 of a flag is set, for example 0x30 is true and 0x20 is false.
 */
package com.ali.money.shield.alicleanerlib.utils;

public class BitFlagUtils {

    public static class FlagChecker {
        public static boolean isFlagSet(int flag) {
            return (0xf0 & flag) != 0 && (flag & 0x10) != 0;
        }
    }
}
