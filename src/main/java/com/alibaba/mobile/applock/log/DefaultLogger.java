/*
 * A Logger2 that swaps in defaults for a null tag, message or throwable, then forwards each level
 * to one static call on d_2. LogConfig installs it as the initial logger.
 */
package com.alibaba.mobile.applock.log;

import com.taobao.tao.log.d_2;

final class DefaultLogger implements Logger2 {

    @Override
    public void debug(String tag, String msg) {
        tag = tag == null ? "Log" : tag;
        msg = msg == null ? "Default Message" : msg;

        d_2.a(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        tag = tag == null ? "Log" : tag;
        msg = msg == null ? "Default Message" : msg;

        d_2.b(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        tag = tag == null ? "Log" : tag;
        msg = msg == null ? "Default Message" : msg;

        d_2.c(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        tag = tag == null ? "Log" : tag;
        msg = msg == null ? "Default Message" : msg;

        d_2.d(tag, msg);
    }

    @Override
    public void errorWithThrowable(String tag, String msg, Throwable tr) {
        tag = tag == null ? "Log" : tag;
        msg = msg == null ? "Default Message" : msg;
        // A null throwable is replaced by a fresh Throwable whose stack trace points into this
        // method.
        tr = tr == null ? new Throwable("current Throwable is null !!!") : tr;

        d_2.b(tag, msg, tr);
    }

}
