/*
 * Uploads a log file through the uploader module, using one shared instance. upload initializes
 * the manager the first time it finds it uninitialized, building the environment and dependency
 * from LogConfig's context. It then zips the file with the inherited zipFile, stores the task in
 * currentTask and passes control to doUpload, which queues that stored task asynchronously.
 * doUpload and cancel both act on currentTask and uploaderManager, so upload must run before
 * either does anything useful. Values given to setParams are used only in the report sent when
 * zipping fails.
 */
package com.taobao.tao.log.upload;

import android.util.Log;

import com.taobao.tao.log.LogConfig;
import com.taobao.tao.log.ReportBuilder;
import com.uploader.export.ITaskListener;
import com.uploader.export.IUploaderManager;
import com.uploader.export.IUploaderTask;
import com.uploader.export.UploaderCreator;
import com.uploader.portal.UploaderDependencyImpl;
import com.uploader.portal.UploaderEnvironmentImpl;

import java.util.Map;

/**
 * The default log upload implement, based on the uploader module.
 * 默认的日志上传实现，通过 uploader 中间件上传
 */

public class LogFileUploader extends AbstractLogUploader {
    /**
     * Task description handed to the uploader; upload fills the three fields before queueing, and
     * the task carries no metadata and is never split into segments.
     */
    class UploadTask implements IUploaderTask {
        public String filePath;
        public String bizType;
        public String fileSuffix;

        @Override
        public String getBizType() {
            return bizType;
        }

        @Override
        public String getFilePath() {
            return filePath;
        }

        @Override
        public String getFileType() {
            return fileSuffix;
        }

        @Override
        public Map<String, String> getMetaInfo() {
            return null;
        }

        @Override
        public boolean isSegmentFile() {
            return false;
        }
    }

    /**
     * Wraps the caller's callback as the uploader's task listener; the adapter only keeps the
     * callback.
     */
    class UploadListenerAdapter implements ITaskListener {
        UploadCallback callback;

        UploadListenerAdapter(UploadCallback callback) {
            this.callback = callback;
        }

    }

    /**
     * Created eagerly; every caller of getInstance shares the fields below, so a second upload
     * replaces currentTask.
     */
    private static final LogFileUploader INSTANCE = new LogFileUploader();
    private IUploaderTask currentTask;
    private IUploaderManager uploaderManager;

    private Map<String, String> params;

    public static LogFileUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the params that go into the zip-failure report and returns the singleton so calls can
     * be chained.
     */
    public LogFileUploader setParams(Map<String, String> params) {
        this.params = params;
        return LogFileUploader.INSTANCE;
    }

    @Override
    public void upload(final String logFilePath, UploadCallback uploadCallback) {
        // Fetched on every upload; the isInitialized check below keeps initialization to one time
        // per manager.
        uploaderManager = UploaderCreator.get();

        if (!uploaderManager.isInitialized()) {
            // Each override only delegates to super, so this environment behaves like the base
            // implementation.
            final UploaderEnvironmentImpl environment = new UploaderEnvironmentImpl(
                    LogConfig.getContext()) {
                @Override
                public boolean isDebug() {
                    return super.isDebug();
                }

                @Override
                public String getAppKey() {
                    return super.getAppKey();
                }

                @Override
                public String getAppSecret() {
                    return super.getAppSecret();
                }

                @Override
                public boolean isInternationalEnv() {
                    return super.isInternationalEnv();
                }

            };
            final UploaderDependencyImpl dependency = new UploaderDependencyImpl(
                    LogConfig.getContext(), environment);
            uploaderManager.initialize(LogConfig.getContext(), dependency);
        }

        //初始化task
        UploadTask uploadTask = new UploadTask();
        uploadTask.bizType = "motu-debug-log";
        uploadTask.fileSuffix = ".log";

        // Falls back to the raw file when zipFile returns null (no log directory or an
        // IOException), and reports that outcome with the current params.
        String zipPath = zipFile(logFilePath);
        if (zipPath != null) {
            uploadTask.filePath = zipPath;
        } else {
            uploadTask.filePath = logFilePath;
            ReportBuilder.reportResult(65534, "", "7", this.params, false, null);
        }
        // Must be set before doUpload, which queues currentTask rather than a task built from its
        // own filePath argument.
        this.currentTask = uploadTask;

        //调用文件上传
        this.doUpload(uploadTask.filePath, uploadCallback);
    }

    @Override
    public void doUpload(final String filePath, UploadCallback uploadCallback) {
        Log.i("TLog.LogFileUploaderImp", "the file " + filePath + " is addTask to the uploader thread!");
        // Requires uploaderManager to have been set by upload; the call returns at once and
        // progress goes to the adapter.
        this.uploaderManager.uploadAsync(this.currentTask, new UploadListenerAdapter(uploadCallback), null);
    }

    @Override
    public void cancel() {
        // Nothing has been queued before the first upload, so there is nothing to cancel.
        if (this.currentTask == null || this.uploaderManager == null) {
            return;
        }
        this.uploaderManager.cancelAsync(this.currentTask);
    }
}
