/*
 * Listens for Wi-Fi network-state broadcasts and, once Wi-Fi is available and connected, resumes a
 * cleaner update that CleanerUpdater reports as pending. The resume runs on a new background
 * thread after a one-second pause. While that thread runs, the instance flag updatePending makes
 * later broadcasts return early. The flag is cleared when the resume call returns or throws, so
 * the next connect broadcast can start another attempt.
 */
package com.ali.money.shield.alicleanerlib.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;
import com.pnf.dex2jar0;

public class UpdateNetworkReceiver extends BroadcastReceiver {

    private static final String TAG = LogTagUtils.getTag(UpdateNetworkReceiver.class);
    /**
     * Set just before the worker thread starts and cleared by it; it lives on this receiver
     * instance, so it only guards broadcasts delivered to the same object.
     */
    private boolean updatePending = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        if (updatePending) {
            Logger2.debug(TAG, "Busy: Pending update request is already running. ");
            return;
        }

        String action = intent.getAction();
        // Any other action is ignored.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            //监听wifi网络切换的动作，检查网络是否接通
            Parcelable netInfoObj = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The type check keeps a missing or different parcelable from reaching the cast.
            if (netInfoObj != null && netInfoObj instanceof NetworkInfo) {
                NetworkInfo netInfo = (NetworkInfo) netInfoObj;
                // Both must hold; a network that is available but still connecting only logs and
                // waits for a later broadcast.
                if (netInfo.isAvailable() && netInfo.isConnected()) {
                    Logger2.debug(TAG, "WiFi is connected ");

                    //If the wifi network is connected, check whether there is pending update request.
                    //If so, resume it.
                    if (CleanerUpdater.hasPendingCleanerUpdate(context)) {
                        Logger2.debug(TAG, "start to run pending update request ");
                        updatePending = true;
                        try {
                            new Thread() {
                                @Override
                                public void run() {
                                    dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                                    // Any exception, including an interrupted sleep, still clears
                                    // the flag so the receiver is not left blocked.
                                    try {
                                        Thread.sleep(1000);
                                        CleanerUpdater.resumePendingCleanerUpdate(context);
                                        updatePending = false;
                                    } catch (Exception e) {
                                        updatePending = false;
                                    }
                                }
                            }.start();
                        } catch (Exception e) {
                            // Covers a failure to start the thread, which would otherwise leave
                            // the flag set and make every later broadcast return early.
                            updatePending = false;
                        }
                    } else {
                        Logger2.debug(TAG, "There is no pending update request ");
                    }
                } else {
                    Logger2.debug(TAG, "WiFi is not connected ");
                }
            }
        }
    }
}
