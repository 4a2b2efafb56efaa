package com.uploader.export;

import java.util.Map;

/**
 * Stand-in for the file uploader SDK (not available): a file to upload.
 */
public interface IUploaderTask {

    String getBizType();

    String getFilePath();

    String getFileType();

    Map<String, String> getMetaInfo();

    boolean isSegmentFile();
}
