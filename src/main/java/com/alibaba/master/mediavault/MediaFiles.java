/*
 * Base for collections of media entries, and the entry type they hold. Subclasses decide which
 * entries addFile accepts and expose them through getFiles. File carries public scan fields
 * (bucket, path, ids, media type) and private metadata behind accessors. Two entries are equal
 * when their paths match, and sorting puts the most recently modified first.
 */
package com.alibaba.master.mediavault;

import java.io.Serializable;
import java.util.List;

public abstract class MediaFiles {
    public abstract List<File> getFiles();

    public abstract void addFile(File newFile);

    /**
     * media file.
     */
    public static class File implements Serializable, Comparable {
        private String title;
        private long addedTime;
        private long size;
        private String displayName;

        public String bucketId = "";
        public String bucketName = "";
        public String fileName = "";
        public String path = "";
        public long dateTaken = 0;
        public int id = 0;
        public int status = 0;
        /**
         * Defaults to 1; ImageFiles sets it to 1 and VideoFiles to 2 when the entry is added.
         */
        public int mediaType = 1;
        private int count = 0;
        private int duration = 0;
        private long modifiedTime = 0;
        private long takenTime = 0;
        private String mimeType;

        /**
         * Casts the argument to File, so comparing with any other type throws ClassCastException;
         * the order is that of compareByModifiedTime.
         */
        @Override
        public int compareTo(Object another) {
            return this.compareByModifiedTime((File) another);
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getAddedTime() {
            return addedTime;
        }

        public void setAddedTime(long addedTime) {
            this.addedTime = addedTime;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public long getModifiedTime() {
            return modifiedTime;
        }

        public void setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
        }

        public long getTakenTime() {
            return takenTime;
        }

        public void setTakenTime(long takenTime) {
            this.takenTime = takenTime;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * Time in milliseconds: the taken time when known, else the modified time (seconds).
         */
        public long getTime() {
            // Example: takenTime 0 and modifiedTime 1500 give 1500000, while any positive
            // takenTime is returned unchanged.
            return takenTime > 0 ? takenTime : modifiedTime * 1000;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Descending order: returns 1 when the other entry is newer, so a sort puts newer entries
         * first. Example: this 100 and other 200 give 1, placing this after the other.
         */
        public int compareByModifiedTime(File another) {
            return another.modifiedTime > this.modifiedTime ? 1 : (another.modifiedTime == this.modifiedTime ? 0 : -1);
        }

        /**
         * Equal only when both paths are non-null and the same string; an entry with a null path
         * matches nothing but itself.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (o == null)
                return false;

            boolean result = false;
            if (o instanceof File) {
                File other = (File) o;
                if (this.path != null && other.path != null)
                    result = this.path.equals(other.path);
            }

            return result;
        }

        /**
         * Hashes the path only, so lists and sets that use equals match entries by path.
         */
        @Override
        public int hashCode() {
            return path.hashCode();
        }

    }
}
