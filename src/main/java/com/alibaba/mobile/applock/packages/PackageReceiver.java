/*
 * Receives package and locale broadcasts, maps each handled action to a numeric message type and
 * passes that type with the package name to a weakly held PackageContainer. A package addition
 * also stores the name in preferences and starts PrivacyService with an install-notification
 * action. Processing stops without forwarding anything when the intent is invalid, the context is
 * null, the action is empty or the action is not one of the four handled ones.
 */
package com.alibaba.mobile.applock.packages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobile.applock.app.service.PrivacyService;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.pnf.dex2jar0;

import java.lang.ref.WeakReference;

public final class PackageReceiver extends BroadcastReceiver {

    private final WeakReference<PackageContainer> listenerRef;

    PackageReceiver(PackageContainer listener) {
        this.listenerRef = new WeakReference<PackageContainer>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (!ActivityUtils.isValidIntent(intent)) {
            return;
        }
        if (context == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The name is the scheme-specific part of the data URI, so "package:com.example.app" gives
        // "com.example.app"; it is an empty string when the intent has no data.
        String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : "";
        LogUtil.info("PackageReceiver", "onReceive: action:" + action + " packageName:" + packageName);

        // Message type passed on to the container; -1 means the action is not handled
        int type = -1;

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            type = 12;
            // The installed name goes into preferences because the service intent below carries
            // only an action and no package name.
            PrefsUtils.putString("nearest_install_package", packageName).apply();
            context.startService(new Intent(context, PrivacyService.class).setAction("android.intent.action.NOTI_INSTALL_ACTION"));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            type = 13;
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            type = 14;
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            type = 10;
        }

        if (type == -1) {
            return;
        }

        // If the container has already been collected, the event is silently dropped.
        PackageContainer listener = listenerRef.get();
        if (listener != null) {
            listener.sendToHelper(type, packageName);
        }
    }
}
