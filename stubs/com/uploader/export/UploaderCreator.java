package com.uploader.export;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.uploader.portal.UploaderDependencyImpl;

/**
 * Stand-in for the file uploader SDK (not available). Uploading sends data away, so a task is only
 * logged (tag "Uploader") and goes nowhere.
 */
public class UploaderCreator {

    private static final IUploaderManager MANAGER = new IUploaderManager() {
        private boolean initialized;

        @Override
        public boolean isInitialized() {
            return initialized;
        }

        @Override
        public boolean initialize(Context context, UploaderDependencyImpl dependency) {
            initialized = true;
            return true;
        }

        @Override
        public boolean uploadAsync(IUploaderTask task, ITaskListener listener, Handler handler) {
            Log.i("Uploader", "uploadAsync " + task.getBizType() + " " + task.getFilePath());
            return true;
        }

        @Override
        public boolean cancelAsync(IUploaderTask task) {
            return true;
        }
    };

    public static IUploaderManager get() {
        return MANAGER;
    }
}
