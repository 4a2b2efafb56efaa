package com.alibaba.wlc.zeus;

import android.app.ActivityThread;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stands in for the native scan engine libzeus (the natives of {@link Zeus}) under the Robolectric
 * host. It reads the pattern list (the app's asset zf.ags, copied to files/), opens the APK or dex
 * given to it, hashes it, reads the APK's package info, and matches both against the list. A file
 * is named by the first entry that matches it, as the cloud names a file by one entry.
 * <p>
 * List format: a header line {@code #zeus v=<version> ts=<epoch ms>}, then one entry a line,
 * tab-separated: {@code kind value familyId virusType riskLevel name}. Kinds: {@code md5} (whole
 * file MD5), {@code dexsha1} (SHA-1 of a classes*.dex), {@code marker} (byte string in a dex or the
 * file), {@code cert} (signing-cert MD5), {@code pkg} (package name). A patch (update) holds a new
 * header and {@code +entry} / {@code -entry} lines.
 */
@Implements(Zeus.class)
public class ShadowZeus {
    private static final int ERR_OPEN = -1;
    private static final int ERR_VERIFY = -6;
    private static final int ERR_EMPTY = -11;
    private static final int ERR_NOT_FOUND = -12;

    private static volatile PatternList patterns;
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, boolean[]> modes = new ConcurrentHashMap<Long, boolean[]>();

    /** A loaded list: header values and entry lines (each split into its six fields). */
    static final class PatternList {
        int version;
        long timestamp;
        final Set<String> lines = new LinkedHashSet<String>();
    }

    @Implementation
    protected static int initZeus(String patternPath, String configPath) {
        if (!new File(patternPath).isFile()) {
            return ERR_NOT_FOUND;
        }
        PatternList list = load(new File(patternPath));
        if (list == null) {
            return ERR_VERIFY;
        }
        patterns = list;
        return 0;
    }

    @Implementation
    protected static PatternInfo getPatternInfo() {
        PatternInfo info = new PatternInfo();
        PatternList list = patterns;
        if (list != null) {
            info.setVersion(list.version);
            info.setTimestamp(list.timestamp);
        }
        return info;
    }

    @Implementation
    protected static long newObject() {
        long handle = handles.incrementAndGet();
        modes.put(handle, new boolean[2]);
        return handle;
    }

    @Implementation
    protected static void deleteObject(long handle) {
        modes.remove(handle);
    }

    /** Callers pass the deep-scan flag first, the plugin flag second. */
    @Implementation
    protected static void setScanMode(long handle, boolean deep, boolean plugin) {
        modes.put(handle, new boolean[] {deep, plugin});
    }

    @Implementation
    protected static ScanResult scan(long handle, String path, String certMd5) {
        Facts facts = new Facts();
        ScanResult result = read(handle, path, facts);
        PatternList list = patterns;
        if (result.getErrCode() != ScanResult.ZErrCode.ZErrNone || list == null) {
            return result;
        }
        for (String line : list.lines) {
            String[] e = line.split("\t");
            String kind = e[0];
            String value = e[1];
            boolean hit;
            if ("md5".equals(kind)) {
                hit = value.equalsIgnoreCase(facts.md5);
            } else if ("dexsha1".equals(kind)) {
                hit = facts.dexSha1s.contains(value.toLowerCase());
            } else if ("marker".equals(kind)) {
                hit = facts.contains(value.getBytes(StandardCharsets.UTF_8));
            } else if ("cert".equals(kind)) {
                hit = value.equalsIgnoreCase(certMd5);
            } else {
                hit = "pkg".equals(kind) && value.equals(result.getExtra(ScanResult.EXTRA_PKGNAME));
            }
            if (hit) {
                result.addRisk(path, Integer.parseInt(e[2]), list.timestamp, e[5],
                        Integer.parseInt(e[4]), Integer.parseInt(e[3]));
                break;
            }
        }
        return result;
    }

    @Implementation
    protected static ScanResult parseFile(long handle, String path) {
        return read(handle, path, new Facts());
    }

    /**
     * Applies the patch at patchPath to a copy of the list at patternPath. The patch must remove
     * and add exactly the announced numbers of entries. Returns the copy's path, or null.
     */
    @Implementation
    protected static String mergePatch(String patternPath, String patchPath, int removeds, int updateds) {
        PatternList list = load(new File(patternPath));
        String patch = readText(new File(patchPath));
        if (list == null || patch == null) {
            return null;
        }
        String[] lines = patch.split("\n");
        int removed = 0;
        int added = 0;
        StringBuilder out = new StringBuilder(lines[0].trim()).append('\n');
        Set<String> merged = new LinkedHashSet<String>(list.lines);
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("-")) {
                merged.remove(line.substring(1));
                removed++;
            } else if (line.startsWith("+")) {
                merged.add(line.substring(1));
                added++;
            }
        }
        if (removed != removeds || added != updateds) {
            return null;
        }
        for (String line : merged) {
            out.append(line).append('\n');
        }
        File mergedFile = new File(patternPath + ".merged");
        if (!writeText(mergedFile, out.toString()) || load(mergedFile) == null) {
            return null;
        }
        return mergedFile.getAbsolutePath();
    }

    /** Replaces the live list with the merged one and reloads it (arguments as the caller passes them). */
    @Implementation
    protected static int update(String mergedPath, String patternPath) {
        File merged = new File(mergedPath);
        PatternList list = load(merged);
        if (list == null) {
            return ERR_VERIFY;
        }
        File live = new File(patternPath);
        if (!merged.renameTo(live)) {
            return ScanResult.ZErrCode.ZErrRename.getCode();
        }
        patterns = list;
        return 0;
    }

    /** What a scan learns of its file for matching. */
    static final class Facts {
        String md5;
        final List<String> dexSha1s = new ArrayList<String>();
        final List<byte[]> contents = new ArrayList<byte[]>();

        boolean contains(byte[] marker) {
            for (byte[] data : contents) {
                outer:
                for (int i = 0; i + marker.length <= data.length; i++) {
                    for (int j = 0; j < marker.length; j++) {
                        if (data[i + j] != marker[j]) {
                            continue outer;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    }

    private static ScanResult read(long handle, String path, Facts facts) {
        ScanResult result = new ScanResult();
        result.setPath(path);
        boolean[] mode = modes.get(handle);
        if (mode != null && mode[0]) {
            result.setDeepScan();
        }
        File file = new File(path);
        if (!file.isFile()) {
            result.setErrCode(ERR_NOT_FOUND);
            return result;
        }
        if (file.length() == 0) {
            result.setErrCode(ERR_EMPTY);
            return result;
        }
        try {
            byte[] raw = readBytes(new FileInputStream(file));
            facts.md5 = hex("MD5", raw);
            facts.contents.add(raw);
            if (path.toLowerCase().endsWith(".dex")) {
                facts.dexSha1s.add(hex("SHA-1", raw));
                result.setExtra(ScanResult.EXTRA_DEX_SIZE, String.valueOf(raw.length));
            } else {
                readApk(file, result, facts);
            }
        } catch (IOException e) {
            result.setErrCode(ERR_OPEN);
        }
        return result;
    }

    private static void readApk(File file, ScanResult result, Facts facts) throws IOException {
        ZipFile zip = new ZipFile(file);
        long dexSize = 0;
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.matches("classes\\d*\\.dex")) {
                    byte[] dex = readBytes(zip.getInputStream(entry));
                    facts.dexSha1s.add(hex("SHA-1", dex));
                    facts.contents.add(dex);
                    dexSize += dex.length;
                } else if ("META-INF/MANIFEST.MF".equals(name)) {
                    result.setExtra(ScanResult.EXTRA_MFSHA1, hex("SHA-1", readBytes(zip.getInputStream(entry))));
                }
            }
        } finally {
            zip.close();
        }
        result.setExtra(ScanResult.EXTRA_DEX_SIZE, String.valueOf(dexSize));
        PackageInfo info = ActivityThread.currentApplication().getPackageManager().getPackageArchiveInfo(
                file.getAbsolutePath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                        | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        if (info != null) {
            result.setExtra(ScanResult.EXTRA_PKGNAME, info.packageName);
            result.setExtra(ScanResult.EXTRA_VERSIONNAME, info.versionName);
            result.setExtra(ScanResult.EXTRA_VERSIONCODE, String.valueOf(info.versionCode));
            result.setExtra(ScanResult.EXTRA_PERMISSION, join(info.requestedPermissions));
            result.setExtra(ScanResult.EXTRA_ACTIVITY_LIST, names(info.activities));
            result.setExtra(ScanResult.EXTRA_SERVICE_LIST, names(info.services));
            result.setExtra(ScanResult.EXTRA_RECEIVER_LIST, names(info.receivers));
            result.setExtra(ScanResult.EXTRA_PROVIDER_LIST, names(info.providers));
        }
    }

    private static String names(ComponentInfo[] components) {
        if (components == null) {
            return "";
        }
        String[] names = new String[components.length];
        for (int i = 0; i < components.length; i++) {
            names[i] = components[i].name;
        }
        return join(names);
    }

    private static String join(String[] items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /** Parses a list; null when the header or an entry is malformed. */
    static PatternList load(File file) {
        String text = readText(file);
        if (text == null) {
            return null;
        }
        String[] lines = text.split("\n");
        String[] header = lines[0].trim().split(" ");
        if (header.length != 3 || !"#zeus".equals(header[0]) || !header[1].startsWith("v=")
                || !header[2].startsWith("ts=")) {
            return null;
        }
        PatternList list = new PatternList();
        try {
            list.version = Integer.parseInt(header[1].substring(2));
            list.timestamp = Long.parseLong(header[2].substring(3));
            for (int i = 1; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.length() == 0) {
                    continue;
                }
                String[] e = line.split("\t");
                if (e.length != 6 || !e[0].matches("md5|dexsha1|marker|cert|pkg")) {
                    return null;
                }
                Integer.parseInt(e[2]);
                Integer.parseInt(e[3]);
                Integer.parseInt(e[4]);
                list.lines.add(line);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return list;
    }

    public static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String readText(File file) {
        try {
            return new String(readBytes(new FileInputStream(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean writeText(File file, String text) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
