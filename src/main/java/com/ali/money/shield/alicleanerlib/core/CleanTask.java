/*
 * Abstract unit of cleaning work that reports an integer type code and performs its action with a
 * supplied Context.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.content.Context;

public abstract class CleanTask {

    /**
     * get task type
     */
    public abstract int getType();

    /**
     * execute task
     */
    public abstract void execute(Context context);

}
