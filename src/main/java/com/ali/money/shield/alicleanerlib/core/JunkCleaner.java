/*
 * Removes junk items from storage and deletes their records from the security content provider.
 * Each item is routed by its type code to a helper. The helper deletes the file or files on disk
 * immediately and queues one provider delete per path. The queued deletes are then applied in a
 * single batch. Every failure is logged and swallowed, so callers get no result.
 */
package com.ali.money.shield.alicleanerlib.core;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.ali.money.shield.alicleanerlib.core.JunkItems.ApkItem;
import com.ali.money.shield.alicleanerlib.core.JunkItems.JunkItem;
import com.ali.money.shield.alicleanerlib.core.JunkItems.ResidualItem;
import com.ali.money.shield.alicleanerlib.utils.FileUtils;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class JunkCleaner {

    private static final String tag = LogTagUtils.getTag(JunkCleaner.class);

    Context context;
    ContentResolver resolver;

    Uri junkFileUri;
    Uri apkUri;
    Uri residualUri;

    public JunkCleaner(Context context) {
        this.context = context;
        resolver = this.context.getContentResolver();

        // Separate tables hold plain junk files, APK files and residual entries, and every delete
        // matches rows by their path column.
        junkFileUri = Uri.parse("content://com.alibaba.mobile.security.provider/junk/file");
        apkUri = Uri.parse("content://com.alibaba.mobile.security.provider/junk/apk");
        residualUri = Uri.parse("content://com.alibaba.mobile.security.provider/junk/residual");
    }

    public void deleteItem(JunkItem item) {
        ArrayList<JunkItem> list = new ArrayList<JunkItem>();
        list.add(item);
        // A single item still goes through the batch path, which produces one operation, or
        // several for a residual with multiple paths.
        deleteItems(list);
    }

    public void deleteItems(Collection<? extends JunkItem> items) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(items.size());
            for (JunkItem item : items) {
                // The codes 8 and 128 are the ones the ApkItem and ResidualItem constructors set.
                // If a plain JunkItem carries one of them, the cast throws ClassCastException. The
                // last catch logs it, no batch is applied, and files handled earlier are already
                // gone from disk.
                if (item.type == 8) {
                    deleteApk((ApkItem)item, operations);
                } else if (item.type == 128) {
                    deleteResidual((ResidualItem)item, operations);
                } else {
                    deleteFile(item, operations);
                }
            }
            // All queued deletes go to the provider in one call. An empty collection gives an
            // empty batch.
            resolver.applyBatch("com.alibaba.mobile.security.provider", operations);
        } catch (OperationApplicationException e) {
            Logger2.warn(tag, "Exception: " + e.getMessage());
        } catch (RemoteException e) {
            Logger2.warn(tag, "Exception: " + e.getMessage());
        } catch (Exception e) {
            Logger2.warn(tag, "Exception: " + e.getMessage());
        }
    }

    private void deleteFile(JunkItem item, ArrayList<ContentProviderOperation> operations) {
        FileUtils.deleteFile(new File(item.path));
        operations.add(ContentProviderOperation.newDelete(junkFileUri).withSelection("path=?", new String[]{item.path}).build());
    }

    private void deleteApk(ApkItem item, ArrayList<ContentProviderOperation> operations) {
        FileUtils.deleteFile(new File(item.path));
        operations.add(ContentProviderOperation.newDelete(apkUri).withSelection("path=?", new String[]{item.path}).build());
    }

    private void deleteResidual(ResidualItem item, ArrayList<ContentProviderOperation> operations)
    {
        // delete files that belong to this residual
        item.deleteAll(true);

        // delete all path records of this residual
        String[] paths = item.getPaths();
        // Example: a residual whose path is "/a,/b" queues two deletes, one matching "/a" and one
        // matching "/b".
        for (String path : paths) {
            operations.add(ContentProviderOperation.newDelete(residualUri).withSelection("path=?", new String[]{path}).build());
        }
    }

}
