/*
 * Clears the system clipboard by replacing an existing primary clip with a blank plain-text clip;
 * it does nothing when no clip is present.
 */
package com.alibaba.mobile.security.antivirus.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {

    public static void clearClipboard(Context context) {
        // 获取剪贴板管理器
        ClipboardManager manager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager.hasPrimaryClip()) {// 如果有剪贴板才去清空
            // Samsung-branded devices get a single space as the clip text; all other brands get an
            // empty string.
            if ("samsung".equals(Build.BRAND)) {
                manager.setPrimaryClip(ClipData.newPlainText("", " "));
            } else {
                manager.setPrimaryClip(ClipData.newPlainText("", ""));
            }

        }
    }
}
