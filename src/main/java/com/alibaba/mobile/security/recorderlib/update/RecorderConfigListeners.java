/*
 * Supplies a config-update callback that installs a downloaded recorder_adapter.json. It takes the
 * directory the download landed in and moves the file through a temporary name into the app's
 * files directory. It reports whether both moves succeeded.
 */
package com.alibaba.mobile.security.recorderlib.update;

import android.content.Context;
import android.util.Log;

import com.alibaba.mobile.security.recorderlib.util.FileUtils2;

import java.io.File;

public class RecorderConfigListeners {
    public static final ConfigUpdateCallback adapterListener = new ConfigUpdateCallback() {
        @Override
        public boolean applyConfigUpdate(Context application, String configPath, int version) {
            final String fileName = "recorder_adapter.json";
            final String tmpFileName = "recorder_config.tmp";
            String filePath = configPath + File.separator + fileName;
            String tmpPath = configPath + File.separator + tmpFileName;
            String destPath =
                    application.getFilesDir().getAbsolutePath() + File.separator + fileName;
            Log.d("RecorderConfigUpLis", "recorderConfigUpdateListener - filePath = " + filePath
                    + " tempPath = " + tmpPath + " destPath = " + destPath);

            // Stays false when no downloaded file exists at filePath.
            boolean result = false;
            // File.renameTo returns false instead of throwing, for example across filesystems; &&
            // skips the second move when the first fails, and if only the second fails the file
            // stays at recorder_config.tmp.
            if (FileUtils2.fileExists(filePath)) {
                // Moved in through the temporary name, so parseAdapterConfig never reads half a file.
                result = new File(filePath).renameTo(new File(tmpPath))
                        && new File(tmpPath).renameTo(new File(destPath));
                Log.d("RecorderConfigUpLis", "UpdateScheduleReceiver-> recorderConfig update result = "
                        + result);
            } else {
                Log.d("RecorderConfigUpLis", "UpdateScheduleReceiver-> recorderConfig update result = false");
            }
            return result;
        }

    };

    public interface ConfigUpdateCallback {

        boolean applyConfigUpdate(Context application, String configPath, int version);

    }

}
