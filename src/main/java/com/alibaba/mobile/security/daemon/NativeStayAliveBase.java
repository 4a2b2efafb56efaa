/*
 * Base class that keeps the Context passed in for subclasses. onDaemonDead releases whatever
 * strategy DaemonStrategyHolder returns, and creates one first if none exists yet.
 */
package com.alibaba.mobile.security.daemon;

import android.content.Context;

public class NativeStayAliveBase {

    protected Context mContext;

    public NativeStayAliveBase(Context context) {
        mContext = context;
    }

    /**
     * 释放当前的保活策略
     */
    protected void onDaemonDead() {
        DaemonStrategy.DaemonStrategyHolder.getInstance().release();
    }

}
