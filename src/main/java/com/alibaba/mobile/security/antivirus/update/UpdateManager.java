package com.alibaba.mobile.security.antivirus.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.money.sheild.rwj.api.h;
import com.ali.money.sheild.rwj.api.i;
import com.alibaba.fastjson.JSON;

public class UpdateManager {
    private Context context;
    private Handler handler;
    private h client;

    public UpdateManager(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public void updateVirusData() {
        Log.d("UpdateManager", "updateVirusData - start");

        // A new client is fetched on every call, and each call registers a fresh callback.
        client = h.b(context);
        try {
            client.a(new i() {
                @Override
                public void a(String toVersion) {
                    Log.d("UpdateManager", "start update : " + toVersion);
                    // Removing first leaves at most one pending message 2 in the queue; message 1
                    // below works the same way.
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);

                }

                @Override
                public void c(String statusString) {
                    Log.d("UpdateManager", "update error : " + statusString);
                    i.a_2 updateStatus = JSON.parseObject(statusString, i.a_2.class);
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);

                }

                @Override
                public void b(String statusString) {
                    Log.d("UpdateManager", "finish update : " + statusString);
                    i.a_2 updateStatus = JSON.parseObject(statusString, i.a_2.class);
                    // Message 3 carries the parsed status in obj, and earlier 3s are not removed
                    // first.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = updateStatus;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            // An exception while registering is only logged, and the handler gets no message.
            Log.e("UpdateManager", "startAppScan - Exception = " + e.toString());
        }

    }
}
