/*
 * Turns notification type 1 or 2 into the matching broadcast action that AppLockNotifyReciever
 * checks, tagged with startAppLockFromNotify; any other type is logged and nothing is sent.
 */
package com.alibaba.mobile.applock.notify.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 锁定页Intent 工具类
 */
public class AppLockIntentUtils
{
    
    /**
     * 发送通知广播
     */
    public static void sendNotifyBroadcast(Context context, int type) {
        Log.d("AppLockIntentUtils", "sendLocalBroadcast");
        Intent intent = null;
        switch (type) {
        case 1:
            intent = new Intent("com.alibaba.mobile.applock.notify.notifyTypeOne");
            break;
        case 2:
            intent = new Intent("com.alibaba.mobile.applock.notify.notifyTypeTwo");
            break;
        // Returning here keeps intent non-null at putExtra below.
        default:
            Log.d("AppLockIntentUtils", "error type!");
            return;
        }
        intent.putExtra("startAppLockFromNotify", true);
        context.sendBroadcast(intent);
    }
    
}
