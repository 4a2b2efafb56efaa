/*
 * Data holders for junk entries: a base item with path, type code, size and flags, plus APK and
 * residual subtypes that fix their type code in the constructor. Type and status codes map to
 * Chinese display labels through switch statements that toString uses. The residual subtype stores
 * several locations as one comma-joined path string. It also keeps a set of extra paths that its
 * size computation skips and its recursive delete can skip. It descends only into locations that
 * matchExtraPath reports as related to an extra path.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.graphics.drawable.Drawable;

import com.ali.money.shield.alicleanerlib.utils.FileUtils;

import java.io.File;
import java.util.HashSet;

public class JunkItems {

    public static class JunkItem {

        /**
         * Package-private, so items are built through the subclasses or from within this package.
         */
        JunkItem(int type) {
            this.type = type;
        }

        // full path
        public String path;

        // junk type
        public int type;

        /**
         * Defaults to false, and of the subclasses only ResidualItem sets it true.
         */
        public boolean selectable = false;

        public String getPath() { return path; }

        public int getType() { return type; }

        // size in bytes
        public long size = 0;

        public long modified;

        public int extra = 0;

        // just a user flag, no use here
        public boolean flag = false;

        // 0 internal storage, 1 removable volume
        public int storageType = 0;

        public long getSize() {
            return size;
        }

        /**
         * The listed codes are single bits from 1 to 128. Any other value, including a combination
         * such as 3, gets the default label.
         */
        public String getTypeName() {
            String typeName;
            switch (type) {
                case 2:
                    typeName = "系统日志";
                    break;
                case 1:
                    typeName = "系统缓存";
                    break;
                case 4:
                    typeName = "大文件";
                    break;
                case 8:
                    typeName = "APK文件";
                    break;
                case 16:
                    typeName = "相册缩略图";
                    break;
                case 32:
                    typeName = "无效文件";
                    break;
                case 128:
                    typeName = "卸载残留";
                    break;
                case 64:
                    typeName = "空目录";
                    break;
                default:
                    typeName = "非垃圾";
                    break;
            }
            return typeName;
        }

        @Override
        public String toString() {
            String desc = "[" + getTypeName() + "]" + "[" + size + " bytes] " + path;
            return desc;
        }
    }

    public static class ApkItem extends JunkItem {

        /**
         * Fixes type 8, which JunkCleaner uses to route the item to the APK table.
         */
        public ApkItem() {
            super(8);
            this.selectable = false;
        }

        public String label;

        public String name;
        public Drawable icon = null;

        public int status;
        public int versionCode = 0;
        public String versionName = "";

        public String getLabel() { return (label != null) ? label : ""; }
        /**
         * A null or empty name falls back to the file name derived from path.
         */
        public String getName() { return (name != null && name.length() > 0) ?
                name : FileUtils.getFileName(path, true); }
        public int getStatus() { return status; }
        public int getVersionCode() { return versionCode; }
        public String getVersionName() { return (versionName != null) ? versionName : ""; }
        public void setIcon(Drawable icon) { this.icon = icon; }

        /**
         * Unlisted status codes, including 0 when status was never set, give the default label.
         */
        public String getStatusText() {
            String statusText = "";
            switch (status) {
                case 129:
                    statusText = "无效安装包";
                    break;
                case 130:
                    statusText = "APK与系统不兼容";
                    break;
                case 32:
                    statusText = "未识别APK";
                    break;
                case 18:
                    statusText = "已安装";
                    break;
                case 19:
                    statusText = "升级包（已安装）";
                    break;
                case 20:
                    statusText = "降级包（已安装）";
                    break;
                case 17:
                    statusText = "未安装";
                    break;
                default:
                    statusText = "非APK文件";
                    break;
            }
            return statusText;
        }

        @Override
        public String toString() {
            String desc = "[" + getTypeName() + "]" +
                    "[" + getName() + "(" + getLabel() + ")]" +
                    "[" + getVersionName() + "(" + versionCode + ")]" +
                    "[" + getStatusText() + "]" +
                    "[" + size + " bytes] " + path;
            return desc;
        }
    }

    public static class ResidualItem extends JunkItem {

        public ResidualItem() {
            // Fixes type 128, which JunkCleaner uses to route the item through deleteAll and the
            // residual table.
            super(128);
            this.selectable = true;
        }

        public String name;
        public String label;
        /**
         * Created lazily by addExtraPath, so null means there are no extra paths.
         */
        public HashSet<String> extraPaths;

        public String getLabel() { return (label != null) ? label : ""; }
        public String getName() { return (name != null && name.length() > 0) ? name : FileUtils.getFileName(path, false); }
        public String[] getPaths()
        {
            // A null path yields an empty array, and a comma inside a single location would split
            // it into two entries.
            return (path != null) ? path.split(",") : new String[0];
        }

        /**
         * Example: addPath("/a") then addPath("/b") leaves path "/a,/b", which getPaths returns as
         * two entries.
         */
        public void addPath(String path) {
            if (this.path == null) {
                this.path = path;
            } else {
                this.path = this.path + "," + path;
            }
        }

        public void addExtraPath(String path) {
            if (extraPaths == null) {
                extraPaths = new HashSet<String>();
            }
            extraPaths.add(path);
        }

        /**
         * Overwrites size with the sum over every location, and missing locations add 0.
         */
        public long computeSize()
        {
            long total = 0;
            String[] allpath = getPaths();
            for (String path : allpath) {
                total += sizeOf(new File(path));
            }
            size = total;
            return total;
        }

        private long sizeOf(File path)
        {
            long size = 0;
            if (path.exists()) {
                int extraPathRet;
                String current = path.getPath();
                extraPathRet = matchExtraPath(current);
                // With no relation to any extra path, the whole location is sized in one call.
                if (extraPathRet == 0) {
                    size = FileUtils.getFileSize(path);
                    return size;
                } else if (extraPathRet == 1) {
                    return size;
                }

                // Code 2 walks the children so that excluded subpaths can be skipped. File
                // children are added directly, and only directory children are rechecked against
                // extraPaths.
                if (path.isFile()) {
                    size = path.length();
                } else {
                    String[] children = path.list();
                    if (children != null && children.length != 0) {
                        for (String child : children) {
                            File f = new File(path, child);
                            if (f.isFile()) {
                                size += f.length();
                            } else {
                                size += sizeOf(f);
                            }
                        }
                    }
                }
            }
            return size;
        }

        // 0: no extra path matched, 1: equal to an extra path, 2: related to an extra path by FileUtils.isChildPath
        private int matchExtraPath(String o)
        {
            // Returns at the first extra path that matches, in HashSet iteration order. If an
            // earlier entry yields 2, an exact match later in the set is never reached.
            if (extraPaths != null) {
                for (String pathToActive : extraPaths) {
                    if (o.equals(pathToActive)) {
                        return 1;
                    } else if (FileUtils.isChildPath(o, pathToActive)) {
                        return 2;
                    }
                }
            }
            return 0;
        }

        /**
         * With exceptActive false every location is deleted whole and extraPaths is ignored.
         */
        public void deleteAll(boolean exceptActive)
        {
            String[] paths = getPaths();
            for (String path : paths) {
                deleteRecursive(new File(path), exceptActive);
            }
        }

        private boolean deleteRecursive(File path, boolean exceptActive)
        {
            // A location that no longer exists counts as deleted.
            boolean deleted = true;
            if (path.exists()) {
                int extraPathRet;
                if (exceptActive) {
                    String current = path.getPath();
                    extraPathRet = matchExtraPath(current);
                } else {
                    extraPathRet = 0;
                }
                if (extraPathRet == 0) {
                    deleted = FileUtils.deleteFile(path);
                    return deleted;
                } else if (extraPathRet == 1) {
                    // A kept extra path reports false, and that result propagates to its parent.
                    deleted = false;
                    return deleted;
                }

                // In the code 2 branch only the contents are deleted, and the directory itself is
                // left in place.
                if (path.isFile()) {
                    deleted = path.delete();
                } else {
                    String[] children = path.list();
                    if (children != null && children.length > 0) {
                        for (String child : children) {
                            // Keeps going after a failure so the remaining children are still
                            // attempted, and returns false if any child failed.
                            if(!deleteRecursive(new File(path, child), exceptActive)) {
                                deleted = false;
                            }
                        }
                    }
                }
            }
            return deleted;
        }

        @Override
        public String toString() {
            // Prints the raw name and label fields, so unset values appear as "null" rather than
            // the fallbacks the getters return.
            String desc = "[" + getTypeName() + "]" +
                    "[" + name + "(" + label + ")]" +
                    "[" + size + " bytes] " + path;
            return desc;
        }

    }

}
