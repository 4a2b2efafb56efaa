/*
 * Callback for a media scan: progress as current of total, then the final file list.
 */
package com.alibaba.master.mediavault;

import java.util.List;

public interface MediaScanListener {
    void onScanProgress(int current, int total);

    void onScanComplete(int total, List<MediaFiles.File> files);
}
