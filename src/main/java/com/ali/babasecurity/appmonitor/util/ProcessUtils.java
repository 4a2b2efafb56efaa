package com.ali.babasecurity.appmonitor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {

    /**
     * The processes whose parent is the given pid, read from /proc/[pid]/stat (field 4 is the
     * parent pid).
     */
    public static List<Integer> getChildPids(int parentPid) {
        List<Integer> pids = new ArrayList<Integer>();
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return pids;
        }
        for (File dir : dirs) {
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(new File(dir, "stat")));
                String stat = reader.readLine();
                if (stat == null) {
                    continue;
                }
                // The process name (field 2) is in parentheses and may hold spaces.
                String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
                if (Integer.parseInt(fields[1]) == parentPid) {
                    pids.add(Integer.parseInt(dir.getName()));
                }
            } catch (IOException e) {
                // The process ended while being read.
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return pids;
    }
}
