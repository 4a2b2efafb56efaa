package com.ali.money.shield.alicleanerlib.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ali.money.shield.alicleanerlib.aidl.IApkVerifyListener;
import com.ali.money.shield.alicleanerlib.aidl.IApkVerifyService;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;

/**
 * Parses APK files for {@link ApkVerifier}. A request returns at once; the file is parsed on a
 * worker thread and the outcome goes to the listener (result 7 = parsed).
 */
public class ApkVerifyService extends Service {

    private static final String TAG = LogTagUtils.getTag(ApkVerifyService.class);

    private final IApkVerifyService.Stub binder = new IApkVerifyService.Stub() {
        @Override
        public void verifyApkFile(final String path, final int options, final IApkVerifyListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.verifyStart(path);
                        ApkEntity entity = ApkManager.getApkInfo(ApkVerifyService.this, path, options);
                        listener.verifyComplete(path, entity.result, entity);
                    } catch (RemoteException e) {
                        Logger2.error(TAG, "verify listener error: " + e);
                    }
                }
            }).start();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
