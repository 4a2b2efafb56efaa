package com.alibaba.mobile.security.libui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Share sheets: text, and files handed on as content URIs of the app's file provider.
 */
public class DialogUtil {
    /** The file provider declared in the manifest; its paths cover the vault's exported files. */
    private static final String FILE_PROVIDER_AUTHORITY = "com.alibaba.master.mediavault.provider";

    public static void showShare(Activity activity, String title, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        share(activity, intent, title, subject, text);
    }

    public static void shareImage(Activity activity, String title, String subject, String text, String path) {
        shareStream(activity, title, subject, text, path, "image/*");
    }

    public static void shareImages(Activity activity, String title, String subject, String text, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(toUri(activity, path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(activity, intent, title, subject, text);
    }

    public static void shareVideo(Activity activity, String title, String subject, String text, String path) {
        shareStream(activity, title, subject, text, path, "video/*");
    }

    public static void shareFile(Activity activity, String title, String subject, String text, String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        shareStream(activity, title, subject, text, path, type != null ? type : "*/*");
    }

    private static void shareStream(Activity activity, String title, String subject, String text, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, toUri(activity, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(activity, intent, title, subject, text);
    }

    private static Uri toUri(Activity activity, String path) {
        return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, new File(path));
    }

    private static void share(Activity activity, Intent intent, String title, String subject, String text) {
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
