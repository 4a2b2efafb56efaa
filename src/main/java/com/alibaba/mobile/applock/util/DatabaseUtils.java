/*
 * Installs a database file shipped in the app's assets into the app's database directory, either
 * only when it is absent or by always replacing it. Both paths create the parent directory and
 * stream the asset across in 1 KB chunks. On an IOException they print it, close the output and
 * delete the partial file, so a later call starts fresh. closeQuietly then releases both streams
 * in finally whatever the outcome.
 */
package com.alibaba.mobile.applock.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Database Utils.
 */
public class DatabaseUtils {
  private static final String TAG = DatabaseUtils.class.getSimpleName();
  private static final HashMap<String, String> cache = new HashMap<String, String>(1);
  private static String dbPath = "";

  public static void copyDatabaseIfMissing(final Context context, final String dbName) {

    final File dbFile = context.getDatabasePath(dbName);
    final File parentFile = dbFile.getParentFile();
    if (!parentFile.exists()) {
      parentFile.mkdir();
    }
    // An existing file is kept as is, even when its content differs from the asset.
    if (!dbFile.exists()) {
      InputStream is = null;
      FileOutputStream os = null;
      try {
        is = context.getAssets().open(dbName);
        os = new FileOutputStream(dbFile);

        final byte[] buffer = new byte[1024];

        int len;
        // read returns -1 at end of stream, which ends the loop.
        while ((len = is.read(buffer)) > 0) {
          os.write(buffer, 0, len);
        }
        os.flush();
        os.close();
        is.close();
      } catch (final IOException e) {
        e.printStackTrace();
        closeQuietly(os);
        // Removing the partial file makes the next call see the database as missing and copy it
        // again.
        dbFile.delete();
      } finally {
        closeQuietly(os);
        closeQuietly(is);
      }
    }


  }

  /**
   * Always deletes any existing database and replaces it with the bundled asset. IOExceptions are
   * printed and the partial copy is deleted.
   */
  public static void overwriteDatabase(final Context context, final String dbName) {
    final File dbFile = context.getDatabasePath(dbName);
    final File parentFile = dbFile.getParentFile();
    if (!parentFile.exists()) {
      parentFile.mkdir();
    }
    if (dbFile.exists()) {
      dbFile.delete();
    }
    InputStream is = null;
    FileOutputStream os = null;
    try {
      is = context.getAssets().open(dbName);
      os = new FileOutputStream(dbFile);

      final byte[] buffer = new byte[1024];

      int len;
      while ((len = is.read(buffer)) > 0) {
        os.write(buffer, 0, len);
      }
      os.flush();
      os.close();
      is.close();
    } catch (final IOException e) {
      e.printStackTrace();
      closeQuietly(os);
      dbFile.delete();
    } finally {
      closeQuietly(os);
      closeQuietly(is);
    }
  }

  /**
   * Accepts null and swallows IOException, so the finally blocks can call it on streams that are
   * already closed or were never opened.
   */
  private static void closeQuietly(final Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (final IOException ignored) {
      }
    }
  }
}
