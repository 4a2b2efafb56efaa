package com.taobao.tao.log;

/**
 * ONEFILE keeps one file a day per process; MOREFILE starts files stamped to the minute and resumes
 * the last one after a restart.
 */
public enum TLogFileSaveStrategy {
    ONEFILE, MOREFILE
}
