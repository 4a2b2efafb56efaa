package com.alibaba.mobile.security.recorderlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.alibaba.mobile.callrecorder.util.RecorderUtils;
import com.alibaba.mobile.security.recorderlib.check.UpdateChecker;
import com.alibaba.mobile.security.recorderlib.config.RecorderConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import stubserver.RecorderHandlers;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecorderConfigUpdateTest {

    @Test
    public void dailyCheckInstallsTheServersAdapterConfigForThisPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RecorderHandlers.publish("[{\"model\":\"" + Build.MODEL + "\",\"sdk\":" + Build.VERSION.SDK_INT
                + ",\"mode\":2,\"cap\":1}]");
        new RecorderConfigStore(app).setLastUpdateTime(0L);

        UpdateChecker.checkForUpdateIfNeeded(app);
        File installed = new File(app.getFilesDir(), "recorder_adapter.json");
        for (int i = 0; i < 200 && RecorderUtils.getRecorderCap() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertTrue(installed.exists());
        assertEquals(1, RecorderUtils.getRecorderCap());
        assertEquals(2, RecorderUtils.getRecorderMode());
    }
}
