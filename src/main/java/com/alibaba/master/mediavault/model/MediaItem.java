/*
 * Wraps either a media file or just a list position. Items with a file compare and hash by that
 * file, while position-only items match only themselves.
 */
package com.alibaba.master.mediavault.model;

import com.alibaba.master.mediavault.MediaFiles;

public class MediaItem {
    private long position;
    private MediaFiles.File file;

    public MediaItem(long position) {
        this.position = position;
    }

    public MediaItem(MediaFiles.File file) {
        this.file = file;
    }

    public MediaFiles.File getFile() {
        return file;
    }

    public int getType() {
        return file != null ? file.mediaType : 0;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Only items that hold a file compare by that file; an item built from a position alone
        // equals only itself.
        if (obj instanceof MediaItem && file != null) {
            MediaItem tmp = (MediaItem)obj;
            return file.equals(tmp.file);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (file != null) {
            return file.hashCode();
        }
        // Position-only items fall back to identity hashing, which keeps hashCode consistent with
        // equals.
        return super.hashCode();
    }
}
