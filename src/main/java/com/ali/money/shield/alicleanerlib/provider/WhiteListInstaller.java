/*
 * Copies the bundled clean_white_list.db asset into the app's database directory the first time it
 * is needed, so the white-list helper can open it; the column arrays name fields of that database.
 * The copy method is synchronized on the class, so concurrent callers run one at a time, and later
 * callers find the finished file and return true.
 */
package com.ali.money.shield.alicleanerlib.provider;

import android.content.Context;

import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WhiteListInstaller {
	
	private static final String TAG = LogTagUtils.getTag(WhiteListInstaller.class);
	
	private static int cachedVersion = -1;
	public static final String[] SIMPLE_COLUMNS = new String[] {
					"_id",
					"pkg",
					"des",
					"risk",
					"retain",
		};
    /**
     * Matches the app_clean column order created by CleanerProvider.createAppCleanTable and serves
     * as the white-list upsert projection, which must expose _id.
     */
    public static final String[] WHITE_LIST_COLUMNS = new String[] {
        "_id", 
        "pkg_name", // 包名 
        "app_clean_type",
        "app_clean_protected",
        "app_clean_warning",
        "retain_1", // 保留字段1
        "retain_2", // 保留字段2
    };
    
    /**
     * Returns true when the file already exists or the copy completes, and false when the
     * directory or file cannot be created or any exception occurs. An existing file's content is
     * not checked.
     */
    public synchronized static boolean copyWhiteListDb(Context context){
        try {
            File file = context.getDatabasePath("clean_white_list.db");
            if (file == null) {
                return false;
            }
            
            if (file.exists()) {
                return true;
            }
            
            File parentFile = file.getParentFile();
            if (parentFile.exists() || parentFile.mkdirs()) {
                if (!file.createNewFile()) {
                    return false;
                }
            }else{
                return false;
            }
            
            //copy database
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            boolean copied = false;
            try {
                is = context.getAssets().open("clean_white_list.db");
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count = 0;
            
                while ((count = is.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, count);
                }
                // Closing here and nulling the stream lets the finally block skip a second close.
                // copied is set only after the close succeeds, so a failed flush also deletes the
                // file.
                fileOutputStream.close();
                fileOutputStream = null;
                copied = true;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
                // A partial file is removed so the exists check does not treat it as installed on
                // the next call; the exception still reaches the outer catch, which returns false.
                if (!copied) {
                    file.delete();
                }
            }
            
            return true;
            
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, "ERROR =" + e.getMessage());
            return false;
        }
    
    }
	
	
}
