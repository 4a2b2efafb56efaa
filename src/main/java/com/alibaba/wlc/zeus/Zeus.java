/*
 * Wraps the native zeus scan engine. loadNativeLibrary must succeed first, because the constructor
 * refuses to run until the shared loaded flag is set. Each instance then owns a native handle that
 * scanning and mode calls use until destroy releases it. Static methods initialize and update the
 * pattern data, with one retry that restores the pattern file from bundled assets.
 */
package com.alibaba.wlc.zeus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.wlc.common.utils.XXTEA;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import zeus.AssetCopier;
import zeus.NativeLibExtractor;

public class Zeus {
    private long handle = 0L;
    /**
     * Shared by all instances and threads; it is set as soon as either load path succeeds.
     */
    private static AtomicBoolean loaded = new AtomicBoolean(false);
    
    @SuppressLint("UnsafeDynamicallyLoadedCode")
	public static void loadNativeLibrary(Context context) throws ZException {
		// Tries the library on the system search path first; if that fails in any way, it falls
		// back to the path that NativeLibExtractor reports.
		try {
			System.loadLibrary("zeus");
			loaded.set(true);
		} catch (Throwable ex) {
			try {
				String libzeus = NativeLibExtractor.getNativeLibPath(context, "zeus");
				if (libzeus != null) {
					System.load(libzeus);
					loaded.set(true);
				} else {
					// This exception is caught by the handler below and wrapped again, so its
					// message ends up with the prefix twice.
					throw new ZException("load zeus native library error: no zeus native library found in package");
				}
			} catch (Throwable th) {
				throw new ZException(String.format("load zeus native library error: %s", th.getMessage()));
			}
		}
	}

    private static native long newObject();
    private static native void deleteObject(long handle);
    private static native void setScanMode(long handle, boolean lscan, boolean rscan);

    private static native ScanResult scan(long handle, String binarypath, String pkgname);
    private static native ScanResult parseFile(long handle, String binarypath);

    public static native int initZeus(String patternPath, String configPath);
    /**
     * On a nonzero code this deletes the pattern file, copies a fresh one from assets, writes the
     * marker and tries once more; the second code is returned whatever it is.
     */
    public static int initZeusWithRetry(String patternPath, String configPath, Context ctx) {
    	int errCode = initZeus(patternPath, configPath);
    	if (errCode != 0) {
    		new File(patternPath).delete();
    		new AssetCopier(ctx).copyAssetTo(patternPath);
    		saveUtsMarker(ctx);
    		errCode = initZeus(patternPath, configPath);
    	};	
    	return errCode;
    }
    public static native PatternInfo getPatternInfo();
    public static native int update(String configPath, String inputPath);
    public static native String mergePatch(String aegisPath, String patchPath, int dataType, int updateResult);

    public Zeus() throws ZException {
    	if (!loaded.get()) {
    		throw new ZException("zeus native library has not been loaded");
    	}
        handle = newObject();
        if (handle == 0L) {
            throw new ZException("New zeus object failed");
        }
    }

    public ScanResult parseScanFile(String path) {
        return parseFile(handle, path);
    }

    /**
     * The error check comes first, so a result with both an error code and risks is ERROR; a null
     * error code, which comes from an unknown native number, also counts as ERROR.
     */
    public ScanResult scanTarget(String mainAegisPath, String pkgOrRandom) {
        ScanResult result = scan(handle, mainAegisPath, pkgOrRandom);
        if (result.getErrCode() != ScanResult.ZErrCode.ZErrNone) {
            result.setResultCode(ScanResult.ZResultCode.ERROR);
        } else if (result.getRisks().size() > 0) {
            result.setResultCode(ScanResult.ZResultCode.UNSAFE);
        } else {
            result.setResultCode(ScanResult.ZResultCode.SAFE);
        }
        return result;
    }

    /**
     * Releases the native object that the constructor created.
     */
    public void destroy() {
        deleteObject(handle);
    }

    public void configureScanMode(boolean localscan, boolean remotescan) {
        setScanMode(handle, localscan, remotescan);
    }
    
    /**
     * Stores the string "0", XXTEA-encrypted and Base64-encoded, under the key zeus.uts in the
     * private zeus.uts preferences; apply writes it asynchronously.
     */
    private static void saveUtsMarker(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("zeus.uts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String uts = String.format("%d", 0L);
        byte[] encodedUts = XXTEA.encrypt(uts.getBytes(), "XXTEA_KEY_PLACEHOLDER".getBytes());
        editor.putString("zeus.uts", Base64.encodeToString(encodedUts, Base64.DEFAULT));
        editor.apply();
    }
}
