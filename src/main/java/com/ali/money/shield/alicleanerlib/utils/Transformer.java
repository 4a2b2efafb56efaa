/*
 * Single-method function type that maps a V value to an R result.
 */
package com.ali.money.shield.alicleanerlib.utils;

public interface Transformer<V, R> {
    public R apply(V v);
}
