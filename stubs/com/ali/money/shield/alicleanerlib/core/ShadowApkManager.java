package com.ali.money.shield.alicleanerlib.core;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;

/**
 * Stands in for the native verifyApkFileNative of libalicleaner under the Robolectric host. Like
 * the native verifier it calls back the Java parser that the caller names (tryToParsePackage),
 * which reads the APK's package info into the entity, and returns that parser's result code.
 */
@Implements(ApkManager.class)
public class ShadowApkManager {

    @Implementation
    protected static int verifyApkFileNative(String methodName, String signature, Context context,
            String filePath, int needFlag, ApkEntity entity) throws Exception {
        Method parser = ApkManager.class.getDeclaredMethod(methodName, Context.class, String.class,
                int.class, ApkEntity.class);
        return (Integer) parser.invoke(null, context, filePath, needFlag, entity);
    }
}
