/*
 * A service that only logs its lifecycle; onBind returns null, so clients cannot bind to it and it
 * exposes no interface.
 */
package com.alibaba.mobile.security.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.mobile.security.common.util.Logger2;

public class AlibabaMasterService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.log("AlibabaMasterService", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.log("AlibabaMasterService", "onCreate");
    }

}
