/*
 * Describes one process by its pid and resolves its command line from the proc filesystem on first
 * use. getCmdline reads /proc/<pid>/cmdline, keeps the trimmed text and falls back to the name
 * field of /proc/<pid>/stat when that is empty. getProcessName builds on getCmdline by cutting at
 * the first colon. File reading catches all errors and yields null instead of throwing.
 */
package com.alibaba.mobile.security.common.process;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessEntry {
    private int     pid     = -1;
    private String  cmdline = null;

    public ProcessEntry(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public String getProcessName() {
        String processName = null;
        String cmdline = getCmdline();
        if (!TextUtils.isEmpty(cmdline)) {
            String[] segs = cmdline.split(":");

            // Keeps only the text before the first colon, e.g. "com.app:remote" gives "com.app";
            // with no colon the whole string is returned.
            processName = segs[0];
        }
        return processName;
    }

    public String getCmdline() {
        // Null means not yet resolved; if both sources fail it stays null and the files are read
        // again on the next call.
        if (cmdline == null) {
            String tmp = readFileText(String.format("/proc/%d/cmdline", pid));
            if (tmp != null) {
                // trim also removes NUL characters at the ends, so a cmdline made only of
                // separators becomes empty and takes the stat fallback.
                tmp = tmp.trim();
            }
            if (!TextUtils.isEmpty(tmp)) {
                cmdline = tmp;
            }else {
                cmdline = readProcStatName(pid);
            }
        }

        return cmdline;
    }

    private static String readProcStatName(int pid) {
        String line = null;
        try {
            line = readFileText(String.format("/proc/%d/stat", pid));
        }catch (Throwable throwable) {
        }

        if (TextUtils.isEmpty(line)) {
            return null;
        }

        String[] segs = line.split("\\s+");
        if (segs == null || segs.length <= 1) {
            return null;
        }

        // The second stat field is the name in parentheses, e.g. "(kworker/0)" becomes
        // "kworker/0"; a name containing spaces yields only its first word here.
        String procName = segs[1].replace("(", "").replace(")", "");

        return procName;
    }

    private static String readFileText(String fileName) {
        String result = null;
        BufferedReader reader = null;
        try {

            StringBuilder sb = new StringBuilder();
            String line = null;

            FileInputStream in = new FileInputStream(fileName);

            reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            line = reader.readLine();
            String div = "";
            // Lines are joined with "\n" between them but not after the last one; an empty file
            // gives an empty string, an unreadable one null.
            while (line != null) {
                sb.append(div).append(line);
                div = "\n";

                line = reader.readLine();

            }
            result = sb.toString();
        }catch (Throwable t) {
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                }catch (IOException ein) {
                }
            }
        }
        return result;
    }
}
