package com.alibaba.mobile.callrecorder.constants;

import android.os.Environment;

/**
 * Recorder storage paths and constants.
 */
public class RecordMode {
  /**
   * Read once when the class loads. The directory paths end in a slash, so a file name can be
   * appended directly.
   */
  public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();//sdcard directory
  public static final String callRecordingsDir = externalStorageDir + "/alibabamaster/callrecordings/";//phone recording save directory
  public static final String voiceRecordingsDir = externalStorageDir + "/alibabamaster/voicerecordings/";//memo directory
  public static int defaultMode = 0;
  public static int defaultQuality = 1;
  /**
   * Recording call flag.
   */
  public static class RecordFlags {
    public static int FLAG_NONE = 0;
    public static int FLAG_CALL = 1;
    /**
     * The values are 1, 4, 8 and 16; the bit for 2 is not used.
     */
    public static int FLAG_VOICE = 1 << 2;
    public static int FLAG_IMPORTANT = 1 << 3;
    public static int FLAG_LOCKED = 1 << 4;

    public static boolean isCallOrVoice(int flags) {
      // Bit test: a combined value such as FLAG_CALL | FLAG_IMPORTANT (9) returns true.
      return (flags & FLAG_CALL) != 0 ||
          (flags & FLAG_VOICE) != 0;
    }
  }

  /**
   * Recording status.
   */
  public static class RecordState {
    public static int STATE_IDLE = 0;
    public static int STATE_RECORDING = 1;
    public static int STATE_PAUSED = 2;
  }
}
