package com.ali.money.shield.alicleanerlib.net.model;

import com.ali.money.shield.alicleanerlib.net.RegularSyncFile;

/**
 * The "libFiles" part of the server's answer to a data file request.
 */
public class LibFilesResponse {
    private RegularSyncFile cleanerFile;
    private RegularSyncFile recorderFile;

    public RegularSyncFile getCleanerFile() {
        return cleanerFile;
    }

    public void setCleanerFile(RegularSyncFile cleanerFile) {
        this.cleanerFile = cleanerFile;
    }

    public RegularSyncFile getRecorderFile() {
        return recorderFile;
    }

    public void setRecorderFile(RegularSyncFile recorderFile) {
        this.recorderFile = recorderFile;
    }
}
