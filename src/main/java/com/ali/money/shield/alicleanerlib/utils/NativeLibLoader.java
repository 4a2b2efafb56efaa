/*
 * Loads the native "alicleaner" library once, when the class is initialized, and records whether
 * that worked. Both Exception and Error, such as a link error, leave loaded false, which sends
 * FileUtils to its Java fallback.
 */
package com.ali.money.shield.alicleanerlib.utils;

import com.alibaba.mobile.security.common.util.Logger2;

public class NativeLibLoader {
	static String lastError = null;
	private static boolean loaded = false;

	static {
		try {
			System.loadLibrary("alicleaner");
			loaded = true;
			Logger2.info("GLcl.CUtils", "alicleaner so load success");
		} catch (Exception e) {
			Logger2.error("GLcl.CUtils", "load alicleaner exception.", e);
			loaded = false;
		} catch (Error e) {
			Logger2.error("GLcl.CUtils", "load alicleaner error.", e);
			loaded = false;
		}
	}

	public static boolean isLoaded() {
		return loaded;
	}
}
