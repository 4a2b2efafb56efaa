/*
 * Pairs a readiness check with a consumer that accepts any object.
 */
package com.ali.money.shield.alicleanerlib.utils;

public interface ReadyConsumer {
    public abstract boolean isReady();

    public abstract void consume(Object obj);
}
