package com.alibaba.wlc.zeus.upload;

import com.alibaba.wlc.common.Exception.WlcException;
import com.uploader.export.IUploaderTask;

public interface Uploader {
    void release();

    void uploadFile(IUploaderTask task) throws WlcException;

    void cancelTask(IUploaderTask task) throws WlcException;

    void restoreAllTasks() throws WlcException;

    void cancelAllTasks() throws WlcException;
}
