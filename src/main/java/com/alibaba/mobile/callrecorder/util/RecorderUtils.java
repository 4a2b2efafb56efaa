/*
 * Static helpers for a call and voice recorder. They cover contact lookups through the
 * phone-lookup provider, sharing and deleting recordings, importing recordings found on storage
 * into RecordDao, and flags and counters kept in the "recorder_pref" preferences. The recorder
 * mode and capability come from recorder_adapter.json, which is parsed only while the "parse" flag
 * is set. getRecorderMode and getRecorderCap start that parse lazily, and init starts it eagerly.
 * shouldRecordNumber combines stripChinaPrefix, the contact lookups, RecordSettings and RecordDao
 * to decide whether a call is recorded. Deletions and imports touch both RecordDao rows and files
 * on disk, and deletions run on a new background thread.
 */
package com.alibaba.mobile.callrecorder.util;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.callrecorder.activity.CallRecorderMainActivity;
import com.alibaba.mobile.callrecorder.activity.VoiceRecorderMainActivity;
import com.alibaba.mobile.callrecorder.constants.RecordMode;
import com.alibaba.mobile.callrecorder.model.ContactInfo;
import com.alibaba.mobile.callrecorder.model.ContactPhoto;
import com.alibaba.mobile.callrecorder.model.FileRecord;
import com.alibaba.mobile.callrecorder.model.Record;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.callrecorder.recorder.RecordFile;
import com.alibaba.mobile.callrecorder.recorder.RecorderManager;
import com.alibaba.mobile.callrecorder.settings.RecordSettings;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.component.MessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members; every preference accessor reads or writes the "recorder_pref" file
 * through PrefsUtils, using the application context from AppContext.
 */
public class RecorderUtils {
    // Package names of other call recorder apps
    private static List<String> CALL_RECORDER_PACKAGES;
    /**
     * Five background color resources; getIconColor maps a number to an index from 0 to 4, so the
     * array must keep at least five entries.
     */
    static final int[] RECORD_ICON_COLORS;
    
    static {
        // Matched against installed package names by getInstalledRecorderApps; wrapping
        // Arrays.asList in an ArrayList makes the list growable.
        RecorderUtils.CALL_RECORDER_PACKAGES = new ArrayList<String>(Arrays.asList("com.appstar.callrecorder", "com.smartcoach.Callrecorder01", "com.app.autocallrecorder", "com.solidunion.Callrecorder", "com.all.callrec", "com.callrecorder.autoreceivecall", "call.recorder.automatic.acr", "com.pixoplay.automaticcallrecorder"));
        RECORD_ICON_COLORS = new int[] { R.color.record_icon_background_color_1, R.color.record_icon_background_color_2, R.color.record_icon_background_color_3, R.color.record_icon_background_color_4, R.color.record_icon_background_color_5 };
    }
    
    /**
     * Opens the dialer prefilled with the number, or an empty dialer when the number is null or
     * empty; ACTION_DIAL only shows the number and does not place the call.
     */
    public static void dialNumber(final Context context, final String s) {
        Intent intent;
        if (!TextUtils.isEmpty(s)) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s));
        }
        else {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        }
        try {
            context.startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Shares the given file paths as audio through a system chooser started from the application
     * context, so the caller needs no Activity; an empty array produces a share with an empty
     * stream list.
     */
    public static void shareRecords(final String[] array) {
        final ArrayList<Uri> list = new ArrayList<Uri>();
        int i = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            while (i < array.length) {
                // The authority string must equal the one declared for the FileProvider in the
                // manifest, or getUriForFile cannot resolve it.
                list.add(FileProvider.getUriForFile(AppContext.getContext(), "com.alibaba.mobile.callrecorder.fileprovider", new File(array[i])));
                ++i;
            }
        }
        else {
            while (i < array.length) {
                list.add(Uri.fromFile(new File(array[i])));
                ++i;
            }
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The wildcard audio type lets any app that accepts audio appear in the chooser.
            intent.setType("audio/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the receiving app read the content URIs.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            // The chooser needs FLAG_ACTIVITY_NEW_TASK because it is started from a non-Activity
            // context.
            final Intent chooser = Intent.createChooser(intent, AppContext.getContext().getString(R.string.audio_share));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(chooser);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Deletes call records by database id (first array) and their files by path (second array).
     * When the delete dialog is enabled, nothing happens until the user presses Yes; otherwise
     * deletion starts at once. Either array may be null and is then skipped. The database and file
     * work runs on a new thread, so the method returns before anything is deleted.
     */
    public static void deleteRecordsWithDialog(final Context context, final int[] array, final String[] array2) {
        if (RecorderSettings.isDeleteDialogEnabled()) {
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(R.string.delete_file_dialog_title);
            dialog.setMessage(R.string.delete_file_dialog_msg);
            final View inflate = View.inflate(context, R.layout.record_delete_dialog_content_view_layout, (ViewGroup)null);
            // The checkbox lets the user turn off this dialog for later deletions; it is read only
            // when Yes is pressed, so cancelling does not change the setting.
            final CheckBox checkBox = (CheckBox)inflate.findViewById(R.id.cb_ask);
            dialog.setCustomView(inflate);
            dialog.setButtons(R.string.delete_file_dialog_no, new View.OnClickListener() {
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            }, R.string.delete_file_dialog_yes, new View.OnClickListener() {
                public void onClick(final View view) {
                    if (checkBox.isChecked()) {
                        RecorderSettings.setDeleteDialogEnabled(false);
                    }
                    // Leaves selection mode on the UI thread before the background work starts;
                    // this only happens when the context is the call recorder's main activity.
                    if (context instanceof CallRecorderMainActivity) {
                        ((CallRecorderMainActivity)context).exitSelectModeIf(true);
                    }
                    new Thread() {
                        public void run() {
                            if (array != null) {
                                // Each record's duration is read and reported before deleteRecords
                                // runs, because the rows no longer exist after that call.
                                for (int i = 0; i < array.length; ++i) {
                                    final long duration = RecordDao.getRecordDuration(array[i]);
                                    final Map<String, String> map = new HashMap<String, String>();
                                    map.put("duration", String.valueOf(duration));
                                    Statistics.onEvent("delete_file", map);
                                }
                                // All ids are deleted in one call after the statistics loop
                                // finishes.
                                RecordDao.deleteRecords(array);
                            }
                            if (array2 != null) {
                                for (int j = 0; j < array2.length; ++j) {
                                    try {
                                        final File file = new File(array2[j]);
                                        // Only existing regular files are deleted; missing paths
                                        // and directories are left as they are, and a failure on
                                        // one path does not stop the remaining ones.
                                        if (file.exists() && file.isFile()) {
                                            file.delete();
                                        }
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            // With the dialog turned off, the same steps as the Yes button run immediately.
            if (context instanceof CallRecorderMainActivity) {
                ((CallRecorderMainActivity)context).exitSelectModeIf(true);
            }
            new Thread() {
                public void run() {
                    if (array != null) {
                        for (int i = 0; i < array.length; ++i) {
                            final long duration = RecordDao.getRecordDuration(array[i]);
                            final Map<String, String> map = new HashMap<String, String>();
                            map.put("duration", String.valueOf(duration));
                            Statistics.onEvent("delete_file", map);
                        }
                        RecordDao.deleteRecords(array);
                    }
                    if (array2 != null) {
                        for (int j = 0; j < array2.length; ++j) {
                            try {
                                final File file = new File(array2[j]);
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }
    
    /**
     * Same flow as deleteRecordsWithDialog for voice recordings, except that rows go through
     * RecordDao.deleteLocalRecords and no delete statistics are sent. VoiceRecorderMainActivity
     * receives onDeleteFinished(true) before the background thread starts, so it is notified
     * before the rows and files are actually gone.
     */
    public static void deleteVoiceRecordsWithDialog(final Context context, final int[] array, final String[] array2) {
        if (RecorderSettings.isDeleteDialogEnabled()) {
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(R.string.delete_file_dialog_title);
            dialog.setMessage(R.string.delete_file_dialog_msg);
            final View inflate = View.inflate(context, R.layout.record_delete_dialog_content_view_layout, (ViewGroup)null);
            final CheckBox checkBox = (CheckBox)inflate.findViewById(R.id.cb_ask);
            dialog.setCustomView(inflate);
            dialog.setButtons(R.string.delete_file_dialog_no, new View.OnClickListener() {
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            }, R.string.delete_file_dialog_yes, new View.OnClickListener() {
                public void onClick(final View view) {
                    if (checkBox.isChecked()) {
                        RecorderSettings.setDeleteDialogEnabled(false);
                    }
                    if (context instanceof VoiceRecorderMainActivity) {
                        ((VoiceRecorderMainActivity)context).onDeleteFinished(true);
                    }
                    new Thread() {
                        public void run() {
                            if (array != null) {
                                // Local voice records are removed by id in one call; unlike the
                                // call-record path, no duration is read first.
                                RecordDao.deleteLocalRecords(array);
                            }
                            if (array2 != null) {
                                for (int i = 0; i < array2.length; ++i) {
                                    try {
                                        final File file = new File(array2[i]);
                                        if (file.exists() && file.isFile()) {
                                            file.delete();
                                        }
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            // Skips the dialog and runs the confirmed path straight away.
            if (context instanceof VoiceRecorderMainActivity) {
                ((VoiceRecorderMainActivity)context).onDeleteFinished(true);
            }
            new Thread() {
                public void run() {
                    if (array != null) {
                        RecordDao.deleteLocalRecords(array);
                    }
                    if (array2 != null) {
                        for (int i = 0; i < array2.length; ++i) {
                            try {
                                final File file = new File(array2[i]);
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }
    
    /**
     * Decides whether a call with this number is recorded. The number is first normalised by
     * stripChinaPrefix and then looked up in contacts. For a known contact, recording happens when
     * all-contact recording is on, or otherwise when RecordDao.hasContactRecord reports the
     * contact's id. For a number with no contact, only the strange-call setting decides. Each call
     * queries the contacts provider up to twice.
     */
    public static boolean shouldRecordNumber(final String s) {
        final String chinaPrefix = stripChinaPrefix(s);
        final RecordSettings recorderSettings = new RecordSettings(AppContext.getContext());
        if (hasContactName(chinaPrefix)) {
            if (recorderSettings.isAllContactRecordingEnabled()) {
                return true;
            }
            final int contactId = findContactId(chinaPrefix);
            // findContactId returns -1 on no match or error, so if the contact disappears between
            // the two lookups, the call is not recorded.
            return contactId >= 0 && RecordDao.hasContactRecord(contactId);
        }
        else {
            if (recorderSettings.isStrangeCallRecordingEnabled()) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Returns the _id column of the first PhoneLookup match, or -1 when the number is null or
     * empty, nothing matches, or the query throws. Uri.encode keeps characters such as + and #
     * intact inside the path segment.
     */
    public static int findContactId(final String s) {
        Cursor cursor = null;
        int id = -1;
        if (!TextUtils.isEmpty(s)) {
            try {
                final Uri withAppendedPath = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(s));
                cursor = AppContext.getContext().getContentResolver().query(withAppendedPath, new String[] { "_id" }, (String)null, (String[])null, (String)null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    id = cursor.getInt(0);
                }
                else {
                    id = -1;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                id = -1;
            }
            finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null) {
                    try {
                        cursor.close();
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        return id;
    }
    
    public static boolean hasText(final String s) {
        return !TextUtils.isEmpty(s);
    }
    
    /**
     * True only when the phone lookup returns at least one row; empty input, no match and query
     * errors all give false.
     */
    public static boolean hasContactName(final String s) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(s)) {
            try {
                final Uri withAppendedPath = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(s));
                cursor = AppContext.getContext().getContentResolver().query(withAppendedPath, new String[] { "display_name" }, (String)null, (String[])null, (String)null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Returning here still runs the finally block, which closes the cursor.
                    return true;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    }
                    catch (Exception ex3) {}
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the display name of the first matching contact, or an empty string for empty input,
     * no match, or an error, which is logged.
     */
    public static String getContactName(final String s) {
        String name = "";
        if (TextUtils.isEmpty(s)) {
            return name;
        }
        Cursor cursor = null;
        try {
            final Uri withAppendedPath = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(s));
            cursor = AppContext.getContext().getContentResolver().query(withAppendedPath, new String[] { "display_name" }, (String)null, (String[])null, (String)null);
            if (cursor != null && cursor.moveToNext()) {
                name = cursor.getString(0);
            }
            else {
                name = "";
            }
        }
        catch (Exception ex) {
            Log.w("RecorderUtils", "query contact error: " + ex.toString());
            ex.printStackTrace();
            name = "";
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception ex4) {
                    ex4.printStackTrace();
                }
            }
        }
        return name;
    }
    
    /**
     * Returns the name and thumbnail of the first matching contact, or null when the number is
     * empty, nothing matches, or the query fails before a row is read. If an exception happens
     * after the row was read, the partly filled object is still returned. The photo field stays
     * unset when no thumbnail could be decoded.
     */
    public static ContactPhoto getContactInfo(final String s) {
        ContactPhoto contactPhoto = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(s)) {
            contactPhoto = null;
        }
        else {
            try {
                final Uri withAppendedPath = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(s));
                cursor = AppContext.getContext().getContentResolver().query(withAppendedPath, new String[] { "display_name", "photo_thumb_uri" }, (String)null, (String[])null, (String)null);
                // Only the first matching contact is used
                if (cursor != null && cursor.moveToNext()) {
                    contactPhoto = new ContactPhoto();
                    contactPhoto.name = cursor.getString(0);
                    final Bitmap loadContactPhoto = loadContactPhoto(cursor.getString(1));
                    if (loadContactPhoto != null) {
                        contactPhoto.photo = loadContactPhoto;
                    }
                }
            }
            catch (Exception ex) {
                Log.w("RecorderUtils", "query contact error: " + ex.toString());
            }
            finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        return contactPhoto;
    }
    
    /**
     * Decodes the image behind a content URI string into a Bitmap, returning null when the file
     * cannot be opened or decoding fails. Only FileNotFoundException is caught here; other
     * exceptions reach the caller after the descriptor is closed.
     */
    private static Bitmap loadContactPhoto(final String s) {
        Bitmap bitmap = null;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = AppContext.getContext().getContentResolver().openAssetFileDescriptor(Uri.parse(s), "r");
            final FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
            if (fileDescriptor != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, (Rect)null, (BitmapFactory.Options)null);
            }
        }
        catch (FileNotFoundException ex) {
            Log.e("RecorderUtils", "loadContactPhotoThumbnail error");
        }
        finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                }
                catch (IOException ex5) {}
            }
        }
        return bitmap;
    }
    
    /**
     * Removes the notification posted under RecorderManager.SUCCESS_NOTIFICATION_ID; any error is
     * ignored.
     */
    public static void cancelNotification() {
        try {
            ((NotificationManager)AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(RecorderManager.SUCCESS_NOTIFICATION_ID);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Deletes a single regular file; null or empty paths, missing paths and directories are
     * ignored, and the result of delete is not checked.
     */
    public static void deleteFile(final String pathname) {
        if (TextUtils.isEmpty((CharSequence)pathname)) {
            return;
        }
        try {
            final File file = new File(pathname);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // Imports .mp3 files of the call recordings folder that are not in the database yet; too small or too short files are deleted
    public static void loadRecordFiles() {
        // Runs only while the "load" preference is still true (its default) and storage permission
        // is granted. The finally block clears the flag whether the scan succeeds or throws, so
        // the scan is not repeated while the flag stays false.
        if (PermissionUtils.hasPermission(AppContext.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "load", true)) {
            try {
                final File file = new File(RecordMode.callRecordingsDir);
                if (file.exists()) {
                    // Stored paths are fetched once before the loop and compared as absolute
                    // paths, so a file already in RecordDao is not inserted again.
                    final ArrayList<String> recordFiles = RecordDao.getRecordFiles();
                    final File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        for (int i = 0; i < listFiles.length; ++i) {
                            final String absolutePath = listFiles[i].getAbsolutePath();
                            // Files that do not end in .mp3 are neither imported nor deleted.
                            if (!recordFiles.contains(absolutePath) && absolutePath.endsWith(".mp3")) {
                                final int n = FileUtils2.getAudioDuration(absolutePath);
                                // A file is kept only if its length is at least 500 and its
                                // duration at least 1000, both as FileUtils2 reports them; for
                                // example, a file of length 400 is deleted whatever its duration.
                                if (FileUtils2.getFileLength(absolutePath) >= 500 && n >= 1000) {
                                    final RecordFile recordFile = new RecordFile();
                                    recordFile.filePath = absolutePath;
                                    // The call start time is taken from the file's last-modified
                                    // time.
                                    recordFile.startTime = new File(absolutePath).lastModified();
                                    recordFile.size = FileUtils2.getFileLength(absolutePath);
                                    recordFile.duration = n;
                                    if (absolutePath.contains("_")) {
                                        // The file name starts with the phone number, followed by "_"
                                        recordFile.number = absolutePath.substring(absolutePath.lastIndexOf("/") + 1, absolutePath.indexOf("_"));
                                    }
                                    RecordDao.insertRecord(recordFile, true, false);
                                }
                                else {
                                    deleteFile(absolutePath);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                PrefsUtils.putBoolean2(AppContext.getContext(), "recorder_pref", "load", false);
            }
        }
    }
    
    // Imports .mp3 files of the voice recordings folder that are not in the database yet; too small or too short files are deleted
    public static void loadVoiceRecordFiles() {
        // Voice counterpart of loadRecordFiles: it is gated by its own "load2" flag, inserts rows
        // with RecordDao.insertLocalRecord, and likewise clears its flag in finally after one
        // attempt.
        if (PermissionUtils.hasPermission(AppContext.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "load2", true)) {
            try {
                final File file = new File(RecordMode.voiceRecordingsDir);
                if (file.exists()) {
                    final ArrayList<String> localRecordFiles = RecordDao.getLocalRecordFiles();
                    final File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        for (int i = 0; i < listFiles.length; ++i) {
                            final String s2 = listFiles[i].getAbsolutePath();
                            if (!localRecordFiles.contains(s2) && s2.endsWith(".mp3")) {
                                final int n = FileUtils2.getAudioDuration(s2);
                                if (FileUtils2.getFileLength(s2) >= 500 && n >= 1000) {
                                    final FileRecord fileRecord = new FileRecord();
                                    fileRecord.filePath = s2;
                                    // The timestamp is taken from the file's last-modified time.
                                    fileRecord.timestamp = new File(s2).lastModified();
                                    fileRecord.bitRate = FileUtils2.getFileLength(s2);
                                    fileRecord.sampleRate = n;
                                    RecordDao.insertLocalRecord(fileRecord);
                                }
                                else {
                                    deleteFile(s2);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                PrefsUtils.putBoolean2(AppContext.getContext(), "recorder_pref", "load2", false);
            }
        }
    }
    
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    
    /**
     * Compares the stored capability with RecordMode.RecordState.STATE_IDLE; going through
     * getRecorderCap, this may trigger parseAdapterConfig first.
     */
    public static boolean isCapabilityMismatch() {
        return getRecorderCap() != RecordMode.RecordState.STATE_IDLE;
    }
    
    /**
     * Brings the stored recorder mode and capability up to date with the adapter config before the
     * main screen loads its lists.
     */
    public static void init() {
        parseAdapterConfig();
    }

    /**
     * The "parse" flag defaults to true, so the first read on a fresh install parses the adapter
     * config.
     */
    public static boolean isParsePending() {
        return PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "parse", true);
    }
    
    /**
     * Parses first if a parse is pending, so the value returned reflects the config; falls back to
     * 21 when no mode has been stored.
     */
    public static int getRecorderMode() {
        if (isParsePending()) {
            parseAdapterConfig();
        }
        return PrefsUtils.getInt(AppContext.getContext(), "recorder_pref", "mode", 21);
    }
    
    /**
     * Same lazy parse as getRecorderMode; falls back to RecordMode.RecordState.STATE_PAUSED when
     * no cap has been stored.
     */
    public static int getRecorderCap() {
        if (isParsePending()) {
            parseAdapterConfig();
        }
        return PrefsUtils.getInt(AppContext.getContext(), "recorder_pref", "cap", RecordMode.RecordState.STATE_PAUSED);
    }
    
    /**
     * Sets the flag so the next parseAdapterConfig call, made directly or through the getters,
     * reads the config again instead of returning early.
     */
    public static void markParsePending() {
        PrefsUtils.putBoolean2(AppContext.getContext(), "recorder_pref", "parse", true);
    }
    
    // Reads the recorder mode and capability for this model and SDK from recorder_adapter.json (files dir first, then assets)
    public static synchronized void parseAdapterConfig() {
        // The method is synchronized, so two threads calling the getters cannot parse at the same
        // time; the second caller then finds the flag cleared and returns early.
        try {
            // Returning here still runs the finally block, so the x86 override is reapplied on
            // every call, even when no parse is needed.
            if (!PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "parse", true)) {
                return;
            }
            // A copy in the app's files directory takes precedence over the bundled asset of the
            // same name.
            final File file = new File(AppContext.getContext().getFilesDir().getAbsolutePath() + "/recorder_adapter.json");
            InputStreamReader inputStreamReader;
            if (file.exists()) {
                inputStreamReader = new InputStreamReader(new FileInputStream(file));
            }
            else {
                inputStreamReader = new InputStreamReader(AppContext.getContext().getAssets().open("recorder_adapter.json"));
            }
            final StringBuilder sb = new StringBuilder();
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // Lines are joined without separators; this is harmless for JSON, where line breaks
            // are only whitespace between tokens.
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            inputStreamReader.close();
            bufferedReader.close();
            int i = 0;
            boolean found = false;
            // The document must be a JSON array of objects with model, sdk, mode and cap fields;
            // any other shape throws and is handled by the catch below.
            final JSONArray array = JSON.parseArray(sb.toString());
            final String deviceModel = getDeviceModel();
            while (i < array.size()) {
                final JSONObject jsonObject = (JSONObject)array.get(i);
                final String model = jsonObject.getString("model");
                final int sdk = jsonObject.getIntValue("sdk");
                // Both the Build.MODEL string and the exact SDK level must match, and the first
                // matching entry wins. For example, a model listed only for SDK 23 finds no entry
                // when it runs SDK 24.
                if (deviceModel.equals(model) && sdk == Build.VERSION.SDK_INT) {
                    final int mode = jsonObject.getIntValue("mode");
                    final int cap = jsonObject.getIntValue("cap");
                    PrefsUtils.putInt2(AppContext.getContext(), "recorder_pref", "mode", mode);
                    PrefsUtils.putInt2(AppContext.getContext(), "recorder_pref", "cap", cap);
                    found = true;
                    break;
                }
                ++i;
            }
            // When nothing matches on a device below Lollipop, mode is set to 2. On newer devices
            // with no match, the previously stored mode and cap, or the getters' defaults, remain
            // in effect.
            if (!found && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                PrefsUtils.putInt2(AppContext.getContext(), "recorder_pref", "mode", 2);
            }
            // The flag is cleared only after a complete pass, so a failed read leaves it set and
            // the next getter call tries again.
            PrefsUtils.putBoolean2(AppContext.getContext(), "recorder_pref", "parse", false);
        }
        catch (Exception ex) {
            // Any failure, including a missing asset or malformed JSON, leaves the stored values
            // as they were, apart from the x86 override in finally.
            ex.printStackTrace();
            return;
        }
        finally {
            // x86 devices always get this capability
            final String abi = SystemPropertyReader.get("ro.product.cpu.abi");
            // An empty ABI property leaves cap alone. The test lowercases the value and looks for
            // a substring, so values such as x86_64 also qualify.
            if (!TextUtils.isEmpty((CharSequence)abi)) {
                if (abi.toLowerCase().contains("x86")) {
                    PrefsUtils.putInt2(AppContext.getContext(), "recorder_pref", "cap", RecordMode.RecordState.STATE_IDLE);
                }
            }
        }
    }
    
    /**
     * Defaults to true until setFirstEnter stores another value.
     */
    public static boolean isFirstEnter() {
        return PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "first_enter", true);
    }
    
    public static void setFirstEnter(final Boolean b) {
        PrefsUtils.putBoolean2(AppContext.getContext(), "recorder_pref", "first_enter", b);
    }
    
    /**
     * Counter stored under "fail_cnt", 0 when never set; incrementFailCount reads it, adds one and
     * writes it back.
     */
    public static int getFailCount() {
        return PrefsUtils.getInt(AppContext.getContext(), "recorder_pref", "fail_cnt", 0);
    }
    
    public static void incrementFailCount() {
        setFailCount(getFailCount() + 1);
    }
    
    public static void setFailCount(final int n) {
        PrefsUtils.putInt2(AppContext.getContext(), "recorder_pref", "fail_cnt", n);
    }
    
    /**
     * Defaults to true until setRecordConfirm stores false.
     */
    public static boolean isRecordConfirm() {
        return PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "record_confirm", true);
    }
    
    public static void setRecordConfirm(final boolean b) {
        PrefsUtils.putBoolean2(AppContext.getContext(), "recorder_pref", "record_confirm", b);
    }
    
    /**
     * Defaults to false, unlike the first-enter and record-confirm flags.
     */
    public static boolean isPlayExample() {
        return PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "play_example", false);
    }
    
    public static void setPlayExample(final boolean b) {
        PrefsUtils.putBoolean2(AppContext.getContext(), "recorder_pref", "play_example", b);
    }
    
    /**
     * Returns installed apps whose package name is in CALL_RECORDER_PACKAGES, using ContactInfo as
     * a holder: name holds the app label, number the package name, and icon the app icon. Any
     * exception ends the scan and returns the apps found so far, which may be an empty list.
     */
    public static ArrayList<ContactInfo> getInstalledRecorderApps() {
        final ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
        try {
            final PackageManager packageManager = AppContext.getContext().getPackageManager();
            final List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
            for (int i = 0; i < installedPackages.size(); ++i) {
                final PackageInfo packageInfo = installedPackages.get(i);
                if (com.alibaba.mobile.callrecorder.util.RecorderUtils.CALL_RECORDER_PACKAGES.contains(packageInfo.packageName)) {
                    final ContactInfo contactInfo = new ContactInfo();
                    contactInfo.name = (String)packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    contactInfo.number = packageInfo.packageName;
                    contactInfo.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                    list.add(contactInfo);
                }
            }
        }
        catch (Exception ex) {}
        return list;
    }
    
    /**
     * Returns the language code of the app's current locale, or null if reading the configuration
     * throws.
     */
    public static String getLanguage() {
        String language = null;
        try {
            language = AppContext.getContext().getResources().getConfiguration().locale.getLanguage();
            Log.d("RecorderUtils", "language: " + language);
        }
        catch (Exception ex) {}
        return language;
    }
    
    /**
     * Builds an in-memory example record from the bundled record_guide_audio.mp3. The asset is
     * copied into the cache directory first, so filePath, duration and size refer to a real file.
     * The id is -1 and the start time is the app's last update time.
     */
    public static Record createGuideRecord() {
        final String path = AppContext.getContext().getCacheDir().getPath();
        FileUtils2.copyAsset(AppContext.getContext(), path, "record_guide_audio.mp3");
        final Record record = new Record();
        record.id = -1;
        record.name = AppContext.getContext().getString(R.string.record_example_file);
        record.filePath = path + "/record_guide_audio.mp3";
        record.duration = FileUtils2.getAudioDuration(record.filePath);
        record.size = FileUtils2.getFileLength(record.filePath);
        record.startTime = getLastUpdateTime();
        record.direction = 0;
        return record;
    }
    
    /**
     * Returns the package's lastUpdateTime in milliseconds since the epoch, or 0 when the lookup
     * fails.
     */
    public static long getLastUpdateTime() {
        long lastUpdateTime = 0L;
        try {
            lastUpdateTime = AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).lastUpdateTime;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return lastUpdateTime;
    }
    
    /**
     * True when RecordDao already has records. Otherwise, while the "load" import has not yet run,
     * any entry in the call recordings folder counts, including files that loadRecordFiles would
     * skip. Once the flag is cleared, the folder is no longer checked.
     */
    public static boolean hasRecordFiles() {
        if (RecordDao.hasRecords()) {
            return true;
        }
        if (!PrefsUtils.getBoolean(AppContext.getContext(), "recorder_pref", "load", true)) {
            return false;
        }
        try {
            final File file = new File(RecordMode.callRecordingsDir);
            if (!file.exists()) {
                return false;
            }
            final File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    
    // Picks a color from the last digit of the number
    public static int getIconColor(final String s) {
        // The index stays 0 for a null or empty number, or when the last character is not a digit,
        // because parseInt then throws before int1 changes.
        int int1 = 0;
        if (!TextUtils.isEmpty((CharSequence)s)) {
            try {
                int1 = Integer.parseInt(s.substring(s.length() - 1));
                // Digits are paired onto five colors: 0–1 give 0, 2–3 give 1, 4–5 give 2, 6–7 give
                // 3 and 8–9 give 4. For example, a number ending in 7 gives 7 / 2 = 3.
                int1 = Math.min(int1 / 2, 4);
                int1 = ((int1 >= 0) ? int1 : 0);
            }
            catch (Exception ex) {}
        }
        return RecorderUtils.RECORD_ICON_COLORS[int1];
    }
    
    /**
     * True when every character is an ASCII letter. String.matches must match the whole string, so
     * an empty string gives true; a null argument throws inside the try and gives false.
     */
    public static boolean isAlphabetic(final String s) {
        boolean matches;
        try {
            matches = s.matches("^[a-zA-Z]*");
        }
        catch (Exception ex) {
            return false;
        }
        return matches;
    }
    
    /**
     * Trims the number and removes a leading +86 or 0086, so " +86123" becomes "123" and "0086123"
     * also becomes "123". Other numbers are returned trimmed, and null or empty input is returned
     * unchanged.
     */
    public static String stripChinaPrefix(final String s) {
        String substring = s;
        if (!TextUtils.isEmpty((CharSequence)s)) {
            final String trim = s.trim();
            // +86 is tested first; both prefixes can never match the same string, since one starts
            // with + and the other with 0.
            if (trim.startsWith("+86")) {
                substring = trim.substring(3);
            }
            else {
                substring = trim;
                if (trim.startsWith("0086")) {
                    substring = trim.substring(4);
                }
            }
        }
        return substring;
    }
}
