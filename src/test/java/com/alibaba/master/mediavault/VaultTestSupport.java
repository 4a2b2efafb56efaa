package com.alibaba.master.mediavault;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.alibaba.mobile.security.common.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Input made for each run: photos and a video on the emulated external storage, entered in the
 * emulated MediaStore.
 */
public final class VaultTestSupport {
    private VaultTestSupport() {
    }

    public static void setUp() throws Exception {
        // FileProvider keeps the roots it resolved in a static map, which would still point into
        // the previous test's data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.getContext() != app) {
            AppContext.init(app, app.getPackageName());
        }
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A PNG of random pixels (about 200 KB, so more than the 64 KB the vault XORs). */
    public static File photo(String name, int width, int height, long takenMillis) throws IOException {
        return photo("Camera", name, width, height, takenMillis);
    }

    /** A photo in the folder (MediaStore bucket) of that name. */
    public static File photo(String folder, String name, int width, int height, long takenMillis) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(name.hashCode());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        File file = write("DCIM/" + folder + "/" + name, out.toByteArray());
        enter(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "image/png", takenMillis, 0);
        return file;
    }

    /** Bytes that stand for a video clip (the vault does not look inside them). */
    public static File video(String name, long takenMillis) throws IOException {
        byte[] data = new byte[150 * 1024];
        new Random(name.hashCode()).nextBytes(data);
        File file = write("DCIM/Camera/" + name, data);
        enter(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4", takenMillis, 125000);
        return file;
    }

    private static File write(String relative, byte[] data) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static void enter(Uri collection, File file, String mime, long takenMillis, int duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(file.getParent().hashCode()));
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, takenMillis);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, takenMillis / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, takenMillis / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    /** The _data paths of a MediaStore collection. */
    public static List<String> paths(Uri collection) {
        List<String> result = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /** The files in the vault folder of the primary volume ("image" or "video"). */
    public static File[] vaultFiles(String kind) {
        File[] files = new File(Environment.getExternalStorageDirectory(), ".do_not_delete_media_vault/" + kind).listFiles();
        return files == null ? new File[0] : files;
    }

    public static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** Reads the stream to its end; left open (closing a content stream needs JDK module access). */
    public static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Hides the files of the given gallery type (1 photos, 2 videos) through the vault engine. */
    public static void hideAll(int type) throws Exception {
        final List<List<MediaFiles.File>> loaded = new ArrayList<>();
        FileConsumer consumer = new FileConsumer() {
            @Override
            public void accept(MediaFiles files) {
                loaded.add(files.getFiles());
            }
        };
        if (type == 1) {
            MediaVaultManager.getInstance().loadImages(null, true, consumer);
        } else {
            MediaVaultManager.getInstance().loadVideos(null, true, consumer);
        }
        waitFor(() -> !loaded.isEmpty());
        final boolean[] done = new boolean[1];
        MediaVaultManager.getInstance().hideFiles(loaded.get(0), type, new MediaScanListener() {
            @Override
            public void onScanProgress(int current, int total) {
            }

            @Override
            public void onScanComplete(int total, List<MediaFiles.File> files) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }
}
