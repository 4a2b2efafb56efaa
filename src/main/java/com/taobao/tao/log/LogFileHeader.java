package com.taobao.tao.log;

/**
 * Constants of the log file format: a header (MAGIC, the byte 4, the app key), then records of a
 * 4-byte big-endian length and the encrypted lines.
 */
public final class LogFileHeader {

    public static final byte[] MAGIC = {'T', 'L', 'O', 'G'};
    public static final byte[] HEADER_MAGIC = MAGIC;

    public static final String SEPARATOR = "|";
    public static final String FIELD_SEPARATOR = SEPARATOR;
    public static final String LINE_END = "\n";

    /** File-name prefix of the main process, whose process suffix is empty. */
    public static final String DEFAULT_PREFIX = "tlog";

    /** Stands for '/' inside a file's base name. */
    public static final char ESCAPED_SLASH = '~';

    private LogFileHeader() {
    }
}
