/*
 * Fills a ClientInfo with the given user identifiers, host-app details, telephony identifiers and
 * device build fields. The host and telephony lookups sit in separate try blocks. A failure in one
 * is logged at verbose level and leaves only that group's fields unset, while the rest is still
 * filled.
 */
package com.ali.money.sheild.rwj.clientinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.wlc.service.bean.ClientInfo;

public class ClientInfoFactory {

    public static ClientInfo buildClientInfo(Context context, String userId, String userNick, String utdid) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.userId = userId;
        clientInfo.userNick = userNick;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            clientInfo.hostPackage = applicationInfo.packageName;
            PackageManager packageManager = context.getPackageManager();
            String hostAppName = packageManager.getApplicationLabel(applicationInfo).toString();
            clientInfo.hostAppName = hostAppName;
            // If the package lookup throws, hostAppName is already set but hostVersion is not.
            String hostVersion = packageManager.getPackageInfo(applicationInfo.packageName, 0).versionName;
            clientInfo.hostVersion = hostVersion;
        } catch (Exception e) {
            Log.v("CommonUtil", "getClientInfo-host app info : " + e.getMessage());
        }
        try {
            // Without the phone-state permission, or with no telephony service, these calls can
            // throw; execution stops at the first failing call, so fields assigned before it keep
            // their values.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            clientInfo.imei = imei;
            String imsi = telephonyManager.getSubscriberId();
            clientInfo.imsi = imsi;
            String carrier = telephonyManager.getNetworkOperatorName();
            clientInfo.carrier = carrier;
        } catch (Exception e) {
            Log.v("CommonUtil", "getClientInfo-imei,imsi,carrier info : " + e.getMessage());
        }
        clientInfo.utdid = utdid;
        clientInfo.sdkVersion = "2.1.0.2";
        clientInfo.umid = "YOUR_UMID";
        clientInfo.brand = Build.BRAND;
        clientInfo.model = Build.MODEL;
        clientInfo.os = "android";
        return clientInfo;
    }
}
