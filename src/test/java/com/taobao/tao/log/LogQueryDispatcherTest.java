package com.taobao.tao.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.cache.LogCache;
import com.taobao.tao.log.upload.UploadConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.LogServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogQueryDispatcherTest {

    @After
    public void tearDown() {
        UploadConfig.getInstance().stop();
        StubServer.stop();
    }

    @Test
    public void aSecondRealtimeTaskWithoutLimitsKeepsTheDefaultInterval() {
        UploadConfig config = UploadConfig.getInstance();
        config.applyIntParams(new HashMap<String, Integer>());
        config.applyIntParams(new HashMap<String, Integer>());
        // the default 30 s interval, and 200 KB
        assertTrue(config.shouldUpload(0, 0, 30000));
        assertTrue(config.shouldUpload(204800, 0, 0));
    }

    @Test
    public void realtimeTaskFromServerIsAnsweredAndStreamsLogLinesToIt() throws Exception {
        StubServer.start();
        LogConfig.init(RuntimeEnvironment.getApplication(), "key1", "secret", "device1", "user1",
                TLogFileSaveStrategy.ONEFILE);
        LogServer.addTask("{\"command\":12,\"taskId\":\"7\",\"session\":\"s1\",\"serialNumber\":\"1\","
                + "\"data\":{\"duration\":60,\"logNum\":1}}");

        LogQueryDispatcher.getInstance().new QueryTask(RuntimeEnvironment.getApplication()).execute("{}");
        for (int i = 0; i < 100 && LogServer.results().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        JSONObject result = LogServer.results().get(0);
        assertEquals(12, result.getIntValue("command"));
        assertEquals(7, result.getIntValue("taskId"));
        assertEquals("s1", result.getString("session"));
        assertTrue(result.getBooleanValue("success"));

        LogCache.getInstance().write(new LogEntry(LogLevel.I, "applock", "Lock", null, "first"), "normal");
        LogCache.getInstance().write(new LogEntry(LogLevel.I, "applock", "Lock", null, "second"), "normal");
        // each line past the first sets off the send of the one before it
        LogCache.getInstance().write(new LogEntry(LogLevel.I, "applock", "Lock", null, "third"), "normal");
        for (int i = 0; i < 100 && LogServer.uploads().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, LogServer.uploads().size());
        String body = new String(LogServer.uploads().get(0), "ISO-8859-1");
        assertTrue(body.contains("name=\"appkey\"\r\n\r\nkey1\r\n"));
        assertTrue(body.contains("name=\"content\"; filename=\"1.log\""));
    }
}
