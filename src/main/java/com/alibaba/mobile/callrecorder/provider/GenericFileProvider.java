/*
 * Subclasses the support library FileProvider without adding any behaviour of its own.
 */
package com.alibaba.mobile.callrecorder.provider;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
