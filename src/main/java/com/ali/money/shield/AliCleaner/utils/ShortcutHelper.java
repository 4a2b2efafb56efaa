/*
 * Publishes one dynamic launcher shortcut that opens BoostActivity. On API 25 and later,
 * createShortcuts runs pushBoostShortcut on a new thread. pushBoostShortcut builds the label and
 * adds the running apps' memory total in red when memory has not been cleaned recently. It then
 * sets that single shortcut as the app's dynamic shortcut list.
 */
package com.ali.money.shield.AliCleaner.utils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.boost.BoostActivity;
import com.alibaba.mobile.security.common.AppContext;

import java.util.Arrays;

public class ShortcutHelper {
    /**
     * Looked up on first use and then reused across calls.
     */
    private static ShortcutManager shortcutManager;

    public static void createShortcuts() {
        // ShortcutManager exists from API 25 (N_MR1), so earlier devices do nothing; any Throwable
        // on the worker thread is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pushBoostShortcut();
                    } catch (Throwable e) {
                    }
                }
            }).start();
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void pushBoostShortcut() {
        if (shortcutManager == null) {
            shortcutManager = AppContext.getContext()
                    .getSystemService(ShortcutManager.class);
        }
        String sizeStr = "";
        // The size is added only when the last memory clean falls outside the validity window;
        // otherwise sizeStr stays empty and the label shows no size.
        if (!CleanerUtil.isCleanMemoryRecent()) {
            long size = CleanerUtil.getAppCacheSize();
            sizeStr = "+" + FileSizeFormatter.formatSize(AppContext.getContext(), size);
        }
        int color = AppContext.getContext().getResources().getColor(android.R.color.holo_red_dark);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        String labelStr = AppContext.getContext().getResources()
                .getString(R.string.shortcut_boost_label, sizeStr);
        CharSequence labelSeq = labelStr;
        if (!TextUtils.isEmpty(sizeStr)) {
            // highlight the size part of the label
            int start = labelStr.indexOf(sizeStr);
            labelSeq = new SpannableStringBuilder(labelStr);
            // If labelStr were "Boost +120 MB", start is 6 and the span covers 6 to 13; if the
            // size text is not found, the label stays unstyled inside the builder.
            if (start >= 0) {
                ((SpannableStringBuilder) labelSeq).setSpan(colorSpan, start, sizeStr.length() + start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // ShortcutInfo requires an intent with an action, so ACTION_VIEW is set; the fromShortCut
        // extra marks launches that come from this shortcut.
        Intent boostInfo = new Intent(Intent.ACTION_VIEW, Uri.EMPTY,
                AppContext.getContext(), BoostActivity.class);
        boostInfo.putExtra("fromShortCut", true);
        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(AppContext.getContext(),
                "shortcut_boost").setShortLabel(labelSeq)
                .setLongLabel(labelSeq)
                .setIcon(
                        Icon.createWithResource(AppContext.getContext(), R.drawable.ic_entry_phoneboost))
                .setIntent(boostInfo).build();
        // Publishes the shortcut with the id "shortcut_boost", or replaces it with the new label.
        shortcutManager.setDynamicShortcuts(Arrays.asList(new ShortcutInfo[]{shortcutInfo}));
    }
}
