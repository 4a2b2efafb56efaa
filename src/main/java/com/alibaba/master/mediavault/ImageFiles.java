/*
 * Collects image entries into a flat list and, alongside it, a sorted map from bucket id to the
 * entries of that bucket. Each accepted entry is tagged with media type 1 as it is added.
 */
package com.alibaba.master.mediavault;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ImageFiles.
 */

public class ImageFiles extends MediaFiles {
    private Map<String, List<File>> filesByFolder;
    private List<File> files;

    public ImageFiles() {
        this.filesByFolder = new TreeMap<>();
        this.files = new ArrayList<>(1);
    }

    @Override
    public List<File> getFiles() {
        return files;
    }

    @Override
    public void addFile(File newFile) {
        // Entries without a bucket id are dropped, so they appear in neither the list nor the map.
        if (newFile == null || TextUtils.isEmpty(newFile.bucketId))
            return;

        // The first entry of a bucket creates that bucket's list; later entries with the same
        // bucket id join it.
        List<File> filesInFolder = filesByFolder.get(newFile.bucketId);
        if (filesInFolder == null) {
            filesInFolder = new ArrayList<>(1);
            filesInFolder.add(newFile);
            filesByFolder.put(newFile.bucketId, filesInFolder);
        } else {
            filesInFolder.add(newFile);
        }
        newFile.mediaType = 1;
        this.files.add(newFile);
    }
}
