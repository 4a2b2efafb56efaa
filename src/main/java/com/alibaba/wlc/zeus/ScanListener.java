/*
 * Callbacks that a scan uses to report progress, the packages being scanned and the final results.
 */
package com.alibaba.wlc.zeus;

import java.util.List;

public interface ScanListener {
    void onProgress(double progress);
    void onScan(String currentPackageName);
    void onScanList(List<String> packageList);
    void onResult(List<ScanResult> scanResults);
}
