/*
 * Callback that hands a single integer result to its implementer.
 */
package com.alibaba.mobile.security.antivirus.listener;

public interface ResultListener {
    public void onResult(int result);
}
