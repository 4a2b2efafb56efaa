/*
 * SQLiteOpenHelper that serves both provider databases. For privacysheild.db it creates and
 * upgrades the schema by calling each table class in a fixed order. For recommend_applist.db it
 * creates no tables; its constructor instead prepares a prepackaged file and records the copied
 * version in a shared preference.
 */
package com.alibaba.mobile.applock.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.mobile.applock.provider.schema.CheckUpdateTable;
import com.alibaba.mobile.applock.provider.schema.HistoryDataCategoryTable;
import com.alibaba.mobile.applock.provider.schema.InstallPackageTable;
import com.alibaba.mobile.applock.provider.schema.IntruderDetectionTable;
import com.alibaba.mobile.applock.provider.schema.IntruderErrorTimeTable;
import com.alibaba.mobile.applock.provider.schema.IntruderLogTable;
import com.alibaba.mobile.applock.provider.schema.LockedAppTable;
import com.alibaba.mobile.applock.provider.schema.PushTable;
import com.alibaba.mobile.applock.provider.schema.RecommendAppTable;
import com.alibaba.mobile.applock.provider.schema.RemoteSkinTable;
import com.alibaba.mobile.applock.util.CommonPrefsUtils;
import com.alibaba.mobile.applock.util.DatabaseUtils;
import com.pnf.dex2jar0;

public class ShieldDatabaseHelper extends SQLiteOpenHelper {

    private int version;

    /**
     * Decides in onCreate and onUpgrade whether any table work is done at all.
     */
    private String databaseName;

    ShieldDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        // This runs before anything opens the database, since SQLiteOpenHelper opens lazily, so
        // the copied file is in place before its version is read.
        if ("recommend_applist.db".equals(name)) {
            // a newer bundled version replaces the stored database
            int oldVer = CommonPrefsUtils.getCommonInt(context, "sec_database_version");
            // Example: a stored 1 with a bundled 2 overwrites the file, while a stored 2 with a
            // bundled 2, or a stored value not above zero, copies only if the file is absent; the
            // stored version then becomes the bundled one.
            if (oldVer > 0 && version > oldVer) {
                DatabaseUtils.overwriteDatabase(context, name);
            } else {
                DatabaseUtils.copyDatabaseIfMissing(context, name);
            }
            CommonPrefsUtils.putCommonInt(context, "sec_database_version", version);
        }
        this.databaseName = name;
        this.version = version;
    }

    /**
     * The framework calls this only when the file has no schema yet; nothing is created here for
     * recommend_applist.db, so its tables must come from the copied file.
     */
    public void onCreate(SQLiteDatabase db) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if ("privacysheild.db".equals(databaseName)) {
            LockedAppTable.create(db);
            RecommendAppTable.create(db);
            IntruderDetectionTable.create(db);
            IntruderErrorTimeTable.create(db);
            HistoryDataCategoryTable.create(db);
            RemoteSkinTable.create(db);
            CheckUpdateTable.create(db);
            InstallPackageTable.create(db);
            PushTable.create(db);
            IntruderLogTable.create(db);
        }
    }

    /**
     * Each table checks the version range itself, so one call per table handles any jump. Order
     * matters: intruder_detection_table is handled before intruder_log_table copies from it, so an
     * upgrade from 1 to 8 drops and recreates the detection table empty before the copy reads it.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if ("privacysheild.db".equals(databaseName)) {
            LockedAppTable.upgrade(db, oldVersion, newVersion);
            RecommendAppTable.upgrade(db, oldVersion, newVersion);
            IntruderDetectionTable.upgrade(db, oldVersion, newVersion);
            IntruderErrorTimeTable.upgrade(db, oldVersion, newVersion);
            HistoryDataCategoryTable.upgrade(db, oldVersion, newVersion);
            RemoteSkinTable.upgrade(db, oldVersion, newVersion);
            CheckUpdateTable.upgrade(db, oldVersion, newVersion);
            InstallPackageTable.upgrade(db, oldVersion, newVersion);
            PushTable.upgrade(db, oldVersion, newVersion);
            IntruderLogTable.upgrade(db, oldVersion, newVersion);
        }
    }
}
