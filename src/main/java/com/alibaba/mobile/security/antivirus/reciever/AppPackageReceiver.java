/*
 * Listens for package broadcasts. When a package is added, it starts VirusScanService with that
 * package's name in the "virusNeedJumpResultOkPage" extra, so the new package gets scanned.
 * Replaced and changed packages are only logged.
 */
package com.alibaba.mobile.security.antivirus.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.service.VirusScanService;

public class AppPackageReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            Log.d("AppPackageReceiver", "getSchemeSpecificPart = " + data.getSchemeSpecificPart() + "\ngetEncodedPath = "  + data.getEncodedPath());
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            Log.d("AppPackageReceiver", "onReceive - ACTION_PACKAGE_ADDED");
            Intent intentStartService = new Intent(context, VirusScanService.class);
            // For a package: URI the scheme-specific part is the bare package name, e.g.
            // package:com.example.app gives com.example.app, which VirusScanService reads back
            // under the same key.
            intentStartService.putExtra("virusNeedJumpResultOkPage", data.getSchemeSpecificPart());
            context.startService(intentStartService);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.d("AppPackageReceiver", "onReceive - ACTION_PACKAGE_REPLACED");
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
            Log.d("AppPackageReceiver", "onReceive - ACTION_PACKAGE_CHANGED");
        }
    }

}
