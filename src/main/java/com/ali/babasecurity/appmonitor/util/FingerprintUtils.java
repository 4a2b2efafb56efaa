package com.ali.babasecurity.appmonitor.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintUtils {

    /**
     * A fingerprint sensor is there (API 23 and later).
     */
    public static boolean hasHardware(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    public static boolean isFingerprintHardwareAvailable(Context context) {
        return hasHardware(context);
    }

    public static boolean isFingerprintAvailable(Context context) {
        return hasHardware(context);
    }

    public static boolean isSupported(Context context) {
        return hasHardware(context);
    }

    /**
     * The user has at least one fingerprint enrolled.
     */
    public static boolean hasEnrolledFingerprints(Context context) {
        return hasHardware(context) && FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static boolean hasEnrolledFingerprint(Context context) {
        return hasEnrolledFingerprints(context);
    }
}
