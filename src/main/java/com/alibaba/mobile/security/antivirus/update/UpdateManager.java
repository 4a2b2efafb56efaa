/*
 * Starts a virus data update through AntivirusManager and reports its progress to the caller's
 * Handler as message codes. The code is 2 when the update starts toward a version, 1 on an error,
 * and 3 on completion. For code 3, the parsed UpdateRequest.UpdateStatus is sent as the message
 * object. The Handler delivers these messages on its own looper's thread, whatever thread the
 * library calls back on.
 */
package com.alibaba.mobile.security.antivirus.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.money.sheild.rwj.api.AntivirusManager;
import com.ali.money.sheild.rwj.api.UpdateRequest;
import com.alibaba.fastjson.JSON;

public class UpdateManager {
    private Context context;
    private Handler handler;
    private AntivirusManager client;

    public UpdateManager(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public void updateVirusData() {
        Log.d("UpdateManager", "updateVirusData - start");

        client = AntivirusManager.getInstance(context);
        try {
            client.startUpdate(new UpdateRequest() {
                @Override
                public void setToVersion(String toVersion) {
                    Log.d("UpdateManager", "start update : " + toVersion);
                    // Removing queued messages first collapses repeated start notices into one
                    // pending message; code 1 below does the same.
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);

                }

                @Override
                public void setErrorCode(String statusString) {
                    Log.d("UpdateManager", "update error : " + statusString);
                    UpdateRequest.UpdateStatus updateStatus = JSON.parseObject(statusString, UpdateRequest.UpdateStatus.class);
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);

                }

                @Override
                public void setDescription(String statusString) {
                    Log.d("UpdateManager", "finish update : " + statusString);
                    UpdateRequest.UpdateStatus updateStatus = JSON.parseObject(statusString, UpdateRequest.UpdateStatus.class);
                    Message msg = new Message();
                    // Completion messages are not deduplicated, so each finish callback reaches
                    // the handler with its own status object.
                    msg.what = 3;
                    msg.obj = updateStatus;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the update are only logged, and the handler
            // receives no message for them.
            Log.e("UpdateManager", "startAppScan - Exception = " + e.toString());
        }

    }
}
