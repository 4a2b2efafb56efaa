package com.alibaba.wlc.utils;

import com.alibaba.wlc.zeus.ShadowZeus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stands in for the native getFileMd5Native of libzeus under the Robolectric host: the hex MD5
 * of the file, or null when it can't be read.
 */
@Implements(HashUtils.class)
public class ShadowHashUtils {

    @Implementation
    protected static String getFileMd5Native(String path) {
        try {
            return ShadowZeus.hex("MD5", ShadowZeus.readBytes(new FileInputStream(path)));
        } catch (IOException e) {
            return null;
        }
    }
}
