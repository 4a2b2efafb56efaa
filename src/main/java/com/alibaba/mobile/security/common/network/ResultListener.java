/*
 * Callback interface that receives a numeric result code and a message.
 */
package com.alibaba.mobile.security.common.network;

public interface ResultListener {
    public void onResult(int retCode, String msg);
}
