/*
 * Turns a byte count into display text: the number with its unit, the number alone, or the unit
 * alone. Each path divides by 1024 whenever the value is still above 900, climbing from bytes up
 * to at most petabytes, and then picks how many decimals to keep from the size of the result. The
 * number and the unit are worked out in separate methods that repeat the same chain of steps, so
 * they agree for the same input. A null Context gives an empty string from every public method.
 */
package com.ali.money.shield.AliCleaner.utils;

import android.content.Context;

import com.ali.money.shield.AliCleaner.R;

public class FileSizeFormatter {

    /**
     * 格式化文件大小, 根据单位的不同返回带单位的字符串. 例如 1.1MB, 2.2KB
     */
    public static String formatSize(Context context, long size) {
        // Passes round as false, so values below 10 keep two decimals and values below 100 keep
        // one.
        return formatSizeWithUnit(context, size, false);
    }

    /**
     * 格式化文件大小, 根据单位的不同返回相对应的值. 例如 1.1 (单位是MB的话，只返回1.1)
     */
    public static String formatSizeValue(Context context, long size) {
        // Gives the same number formatSize would show, without the unit; for example, 1536 bytes
        // gives "1.50".
        return formatSizeValueRounded(context, size, false);
    }

    /**
     * 格式化文件大小, 根据单位的不同返回相对应的值. 例如 MB
     */
    public static String formatSizeUnit(Context context, long size) {
        String sRet = "";
        if (null == context) {
            return sRet;
        }
        double fileSize = size;
        // The value starts in bytes and moves up one unit only while it is above 900, so 950 bytes
        // becomes KB, not bytes.
        int nSuffix = R.string.byteShort;
        // byte, Kb, M, G, T, P
        if (fileSize > 900) {
            nSuffix = R.string.kilobyteShort;
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            nSuffix = R.string.megabyteShort;
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            nSuffix = R.string.gigabyteShort;
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            nSuffix = R.string.terabyteShort;
            fileSize = fileSize / 1024;
        }
        // Petabytes is the last step, so a larger value stays in PB and can be above 900.
        if (fileSize > 900) {
            nSuffix = R.string.petabyteShort;
            fileSize = fileSize / 1024;
        }
        sRet = context.getString(nSuffix);
        return sRet;
    }

    /**
     * 返回数值加单位; round 为 true 时保留更少的小数位.
     */
    private static String formatSizeWithUnit(Context context, long size, boolean round) {
        String sRet = "";
        if (null == context) {
            return sRet;
        }
        // Worked example: 5,000,000 bytes becomes 4882.8 KB, then 4.77 MB, so the MB suffix is
        // used.
        double fileSize = size;
        int nSuffix = R.string.byteShort;
        // byte, Kb, M, G, T, P
        if (fileSize > 900) {
            nSuffix = R.string.kilobyteShort;
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            nSuffix = R.string.megabyteShort;
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            nSuffix = R.string.gigabyteShort;
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            nSuffix = R.string.terabyteShort;
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            nSuffix = R.string.petabyteShort;
            fileSize = fileSize / 1024;
        }

        String sFixNumber = null;
        // A value below 1 comes either from a step just past 900 (950 bytes gives 0.93) or from an
        // input of zero or less.
        if (fileSize < 1.0) {
            sFixNumber = String.format("%.2f", fileSize);
        } else if (fileSize < 10) {
            // Setting round drops one decimal place in the 1–10 and 10–100 bands; at 100 and above
            // no decimals are kept either way.
            if (round) {
                sFixNumber = String.format("%.1f", fileSize);
            } else {
                sFixNumber = String.format("%.2f", fileSize);
            }
        } else if (fileSize < 100) {
            if (round) {
                sFixNumber = String.format("%.0f", fileSize);
            } else {
                sFixNumber = String.format("%.1f", fileSize);
            }
        } else {
            sFixNumber = String.format("%.0f", fileSize);
        }
        // The fileSizeSuffix format resource gets the formatted number and then the unit text as
        // its two arguments.
        sRet = context.getResources().getString(R.string.fileSizeSuffix, sFixNumber,
                context.getString(nSuffix));
        return sRet;
    }

    /**
     * 只返回数值部分; round 为 true 时保留更少的小数位.
     */
    private static String formatSizeValueRounded(Context context, long size, boolean round) {
        String sRet = "";
        if (null == context) {
            return sRet;
        }
        // This is the same 900/1024 chain as formatSizeUnit without tracking the unit, so this
        // number matches the unit that method returns for the same size.
        double fileSize = size;
        // byte, Kb, M, G, T, P
        if (fileSize > 900) {
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            fileSize = fileSize / 1024;
        }
        if (fileSize > 900) {
            fileSize = fileSize / 1024;
        }

        String sFixNumber = null;
        // The decimal bands are the same as in formatSizeWithUnit, so both return the same number
        // for the same input and round flag.
        if (fileSize < 1.0) {
            sFixNumber = String.format("%.2f", fileSize);
        } else if (fileSize < 10) {
            if (round) {
                sFixNumber = String.format("%.1f", fileSize);
            } else {
                sFixNumber = String.format("%.2f", fileSize);
            }
        } else if (fileSize < 100) {
            if (round) {
                sFixNumber = String.format("%.0f", fileSize);
            } else {
                sFixNumber = String.format("%.1f", fileSize);
            }
        } else {
            sFixNumber = String.format("%.0f", fileSize);
        }

        sRet = sFixNumber;
        return sRet;
    }

}
