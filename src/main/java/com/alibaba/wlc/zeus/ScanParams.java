/*
 * Holds the options for one scan: whether local, cloud and plugin scanning run, the scan mode, a
 * depth and an optional file filter. Choosing QuickScan, in a constructor or through setScanMode,
 * installs a filter that skips files larger than 8 MiB.
 */
package com.alibaba.wlc.zeus;

import java.io.File;
import java.io.FileFilter;

public class ScanParams {
    public enum ScanMode {
        QuickScan,
        NormalScan,
        DeepScan
    }

    private boolean localScan = true;
    private boolean cloudScan = true;
    private boolean pluginScan = false;
    private ScanMode scanMode = ScanMode.NormalScan;
    private FileFilter fileFilter = null;
    /**
     * There is no range check, so getDepth returns whatever setDepth stored, starting from 1.
     */
    private int depth = 1;

    public ScanParams() {
        this(true, true, false, ScanParams.ScanMode.NormalScan);
    }

    public ScanParams(ScanParams.ScanMode scanMode) {
        this(true, true, false, scanMode);
    }

    /**
     * Note the argument order: the cloud flag comes first, then the local flag.
     */
    public ScanParams(boolean cloudScan, boolean localScan, ScanParams.ScanMode scanMode) {
        this(cloudScan, localScan, false, scanMode);
    }

    /**
     * Every public constructor routes here with pluginScan false, so only setPluginScan can turn
     * plugin scanning on.
     */
    private ScanParams(boolean cloudScan, boolean localScan, boolean pluginScan, ScanParams.ScanMode scanMode) {
        this.cloudScan = cloudScan;
        this.localScan = localScan;
        this.pluginScan = pluginScan;
        this.scanMode = scanMode;
        // Only QuickScan installs a filter; NormalScan and DeepScan leave it null, and
        // getFileFilter returns that null as is.
        switch (scanMode) {
            case QuickScan:
                fileFilter = new SmallFileFilter();
                break;

            default:
                break;
        }
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isLocalScan() {
        return localScan;
    }

    public boolean isCloudScan() {
        return cloudScan;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    public boolean isDeepScan() {
        return scanMode == ScanMode.DeepScan;
    }

    public int getDepth() {
        return depth;
    }

    public ScanParams.ScanMode getScanMode() {
        return scanMode;
    }

    public boolean pluginScanEnabled() {
        return pluginScan;
    }

    public void setCloudScan(boolean cloudScan) {
        this.cloudScan = cloudScan;
    }

    public void setLocalScan(boolean localScan) {
        this.localScan = localScan;
    }

    public void setPluginScan(boolean pluginScan) {
        this.pluginScan = pluginScan;
    }

    public void setScanMode(ScanParams.ScanMode scanMode) {
        this.scanMode = scanMode;
        // This only ever adds a filter: switching from QuickScan to another mode keeps the
        // existing one, and choosing QuickScan again does not replace it.
        if (scanMode == ScanMode.QuickScan && fileFilter == null) {
            fileFilter = new SmallFileFilter();
        }
    }

    class SmallFileFilter implements FileFilter {
        private SmallFileFilter() {}

        @Override
        public boolean accept(File file) {
            // The limit is 8 * 1024 * 1024 = 8388608 bytes, so a file of exactly that size passes
            // and one byte more is rejected; a missing file reports length 0 and also passes.
            return file.length() <= 8L * 1024 * 1024;
        }
    }
}
