package com.taobao.tao.log.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.wlc.common.utils.XXTEA;
import com.taobao.tao.log.LogConfig;
import com.taobao.tao.log.LogEntry;
import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLogFileSaveStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogCacheTest {

    private static final String SECRET = "secret-for-tests";

    @Test
    public void linesLandInTheDayFilesAsEncryptedRecordsAndOldFilesAreTrimmed() throws Exception {
        // 300 MB free: files up to 2 MB, 3 files of a kind kept
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 76800, 76800);
        LogConfig.init(RuntimeEnvironment.getApplication(), "key1", SECRET, "device1", "user1",
                TLogFileSaveStrategy.ONEFILE);
        File dir = new File(LogConfig.getLogDir());
        dir.mkdirs();
        for (String day : new String[] {"20200101", "20200102", "20200103"}) {
            new File(dir, "tlog_" + day + ".tlog").createNewFile();
        }

        LogCache.getInstance().write(new LogEntry(LogLevel.I, "applock", "Lock", "locked %s", "com.example"), "normal");
        LogCache.getInstance().write(new LogEntry(LogLevel.W, "applock", "Lock", null, "unlock", "failed"), "normal");
        LogCache.getInstance().write(new LogEntry(LogLevel.F, "applock", "Crash", null, "fatal"), "assist");

        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File day = new File(dir, "tlog_" + date + ".tlog");
        File assist = new File(dir, "assist_data_" + date + ".tlog");
        String text = "";
        for (int i = 0; i < 100 && !(text.contains("unlock failed") && assist.length() > 8); i++) {
            text = flushAndRead(day);
        }
        assertTrue(text, text.matches("I\\|\\d+\\|applock\\|\\d+,\\d+\\|Lock\\|locked com.example\n"
                + "W\\|\\d+\\|applock\\|\\d+,\\d+\\|Lock\\|unlock failed\n"));
        String assistText = read(assist);
        assertTrue(assistText, assistText.matches("\\|\\d+\\|F\\|\\d+,\\d+\\|Crash\\|fatal\n"));
        String[] kept = dir.list((d, name) -> name.startsWith("tlog_"));
        Arrays.sort(kept);
        assertArrayEquals(new String[] {"tlog_20200102.tlog", "tlog_20200103.tlog", day.getName()}, kept);

        // A stopped cache starts again on the next write and goes on with the day file.
        LogCache.getInstance().stop();
        LogCache.getInstance().write(new LogEntry(LogLevel.I, "applock", "Lock", null, "again"), "normal");
        for (int i = 0; i < 100 && !text.contains("again"); i++) {
            text = flushAndRead(day);
        }
        assertTrue(text, text.matches("(?s).*unlock failed\nI\\|\\d+\\|applock\\|\\d+,\\d+\\|Lock\\|again\n"));
    }

    /** Waits a little, flushes the cache and reads the file; empty while a record is half written. */
    private static String flushAndRead(File file) throws Exception {
        Thread.sleep(50);
        LogCache.getInstance().flush();
        try {
            return read(file);
        } catch (IOException stillWriting) {
            return "";
        }
    }

    /** Header: magic, 4, key length and key, 1, 1; then records of length and XXTEA cipher. */
    private static String read(File file) throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        byte[] magic = new byte[5];
        in.readFully(magic);
        assertArrayEquals(new byte[] {'T', 'L', 'O', 'G', 4}, magic);
        in.skipBytes(in.readByte() + 2);
        StringBuilder text = new StringBuilder();
        while (in.available() > 0) {
            byte[] record = new byte[in.readInt()];
            in.readFully(record);
            text.append(new String(XXTEA.decrypt(record, SECRET.getBytes())));
        }
        in.close();
        return text.toString();
    }
}
