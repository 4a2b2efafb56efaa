package com.taobao.tao.log.upload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.taobao.tao.log.LogConfig;
import com.taobao.tao.log.TLogFileSaveStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LogFileUploaderTest {

    @Test
    public void logFileIsZippedIntoTmpAndHandedToTheUploader() throws Exception {
        LogConfig.init(RuntimeEnvironment.getApplication(), "key1", "secret", "device1", "user1",
                TLogFileSaveStrategy.ONEFILE);
        File log = new File(LogConfig.getLogDir(), "tlog_20200101.tlog");
        log.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(log);
        out.write("records".getBytes());
        out.close();

        LogFileUploader.getInstance().upload(log.getAbsolutePath(), null);

        File zip = new File(LogConfig.getLogDir(), "tmp/tlog_20200101.tlog.log");
        ZipFile zipFile = new ZipFile(zip);
        assertNotNull(zipFile.getEntry("tlog_20200101.tlog"));
        zipFile.close();
        boolean handedOn = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Uploader")) {
            handedOn |= item.msg.equals("uploadAsync motu-debug-log " + zip.getAbsolutePath());
        }
        assertTrue(handedOn);
    }
}
