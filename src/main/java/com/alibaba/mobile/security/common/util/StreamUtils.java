package com.alibaba.mobile.security.common.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /** Closes the stream or channel, if any, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger2.warn("StreamUtils", "close failed", e);
        }
    }
}
