/*
 * The five-method logging contract that LogUtil calls through; DefaultLogger is the implementation
 * LogConfig starts with.
 */
package com.alibaba.mobile.applock.log;

public interface Logger2 {
    void debug(String tag,String msg);

    void info(String tag,String msg);

    void warn(String tag,String msg);

    void error(String tag,String msg);

    void errorWithThrowable(String tag,String msg,Throwable throwable);
}
