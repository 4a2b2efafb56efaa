/*
 * Checks runtime permissions against fixed lists through ContextCompat and opens the system
 * app-details screen for granting them. hasAllPermissions and the two getMissing methods all go
 * through hasPermission, so they share its rule that a failed check counts as granted.
 * openAppSettings starts the settings screen and then, half a second later, starts a guide
 * activity.
 */
package com.alibaba.mobile.callrecorder.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.alibaba.mobile.callrecorder.activity.PermissionSettingGuideActivity;
import com.pnf.dex2jar0;

import java.util.ArrayList;

/**
 * 权限检查帮助类
 */
public class PermissionUtils {
    public static int REQ_CODE_1 = 1;
    public static int REQ_CODE_2 = 2;
    public static int REQ_CODE_3 = 3;
    public static int REQ_CODE_4 = 4;
    public static int REQ_CODE_5 = 5;
    public static int REQ_CODE_6 = 6;
    public static int REQ_CODE_7 = 7;

    //录音功能需要的权限
    private static String[] REQUIRED_PERMISSIONS = new String[]{
            // Runtime permissions
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS};

    //录音和存储权限
    public static String[] RECORD_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //判断是否有权限，返回boolean
    public static boolean hasPermission(Context context, String permission) {
        // Starts true, so an exception thrown by the check leaves the permission counted as
        // granted.
        boolean result = true;
        try {
            int ret = ContextCompat.checkSelfPermission(context, permission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        } catch (Exception E) {
        }
        return result;
    }

    //判断app使用所需要的权限是否满足
    public static boolean hasAllPermissions(Context context) {
        boolean result = false;
        int size = REQUIRED_PERMISSIONS.length;
        for (int i = 0; i < size; i++) {
            // Returns false at the first missing permission without checking the rest.
            if (!hasPermission(context, REQUIRED_PERMISSIONS[i])) {
                return result;
            }
        }
        result = true;
        return result;
    }

    //判断app没有的权限，都归纳进list里面
    public static ArrayList<String> getMissingRequiredPermissions(Context context) {
        // Lists the missing required permissions in array order, then READ_CONTACTS last if
        // missing; the list is empty when all are granted.
        ArrayList<String> logs = new ArrayList<String>();
        int size = REQUIRED_PERMISSIONS.length;
        for (int i = 0; i < size; i++) {
            if (!hasPermission(context, REQUIRED_PERMISSIONS[i])) {
                logs.add(REQUIRED_PERMISSIONS[i]);
            }
        }
        if (!hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            logs.add(Manifest.permission.READ_CONTACTS);
        }
        return logs;
    }

    public static ArrayList<String> getMissingPermissions(Context context, String[] permissions) {
        ArrayList<String> logs = new ArrayList<String>();
        // A null array gives an empty list rather than throwing.
        if (permissions != null) {
            int size = permissions.length;
            for (int i = 0; i < size; i++) {
                if (!hasPermission(context, permissions[i])) {
                    logs.add(permissions[i]);
                }
            }
        }
        return logs;
    }

    //打开应用详情设置页，并延时显示权限设置引导页
    public static void openAppSettings(final Activity activity) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The details screen opened is for the package named in this Uri; any exception in the
            // whole method is swallowed.
            Uri uri = Uri.fromParts("package", "com.alibaba.mobile.security", null);
            intent.setData(uri);
            activity.startActivity(intent);

            // Runs on the main looper 500 ms after the settings screen was launched. NO_ANIMATION
            // and overridePendingTransition(0, 0) make the guide appear without a transition.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    Intent intent1 = new Intent(activity, PermissionSettingGuideActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent1);
                    activity.overridePendingTransition(0, 0);
                }
            }, 500);
        } catch (Exception e) {
        }
    }
}
