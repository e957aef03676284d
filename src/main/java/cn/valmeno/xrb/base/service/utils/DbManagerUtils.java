/*
 * Builds one database configuration per name, caches it, and opens managers from it. Each
 * configuration turns on write-ahead logging when opened, uses the app version code as its
 * version, posts upgrades on the event bus, and, when encryption is switched on, sets a key from
 * the device id through Crypto.a. A corrupt database is deleted and opened once more.
 */
package cn.valmeno.xrb.base.service.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valmeno.crypto.Crypto;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.configs.DeviceIdentity;
import cn.valmeno.xrb.base.service.bean.CodedValue;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;

import com.tencent.wcdb.database.SQLiteDatabaseCorruptException;
import com.tencent.wcdb.database.SQLiteException;

import im.valmeno.dbmanager.DbManager;
import im.valmeno.dbmanager.core.DbManagerImpl;
import im.valmeno.dbmanager.ex.DbException;

import java.io.File;
import java.util.HashMap;

public class DbManagerUtils {
    /**
     * Keyed by dbName and locked on itself, so each name builds its configuration once per
     * process.
     */
    static final HashMap<String, DbManager.DbConfig> dbCache = new HashMap<>();

    private static int getVersionCode(Context ctx) throws PackageManager.NameNotFoundException {
        // The app version code becomes the database version, so each new app version code counts
        // as a new schema version.
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
    }

    public static DbManager getDbManager(Context context, String dbName) {
        DbManager temp;
        try {
            // openDb has already deleted the corrupt database, so this second open uses the same
            // cached configuration on a fresh file; a second corruption error reaches the caller.
            temp = DbManagerUtils.openDb(context, dbName, true);
        } catch (SQLiteDatabaseCorruptException sqle) {
            // 损坏的数据库已被删除，重新打开
            temp = DbManagerImpl.getInstance(context, DbManagerUtils.getOrCreateDbConfig(context, dbName, true));
        }
        return temp;
    }


    public static DbManager.DbConfig getOrCreateDbConfig(Context context, String dbName, boolean tryEncrypt) {
        synchronized (dbCache) {
            // A later call for a cached name gets the first configuration, whatever tryEncrypt it
            // passes.
            DbManager.DbConfig dbConfig = dbCache.get(dbName);
            if (dbConfig == null) {
                dbConfig = buildDbConfig(context, null, dbName, tryEncrypt);
                dbCache.put(dbName, dbConfig);
            }
            return dbConfig;
        }
    }

    /**
     * @param dbName     数据库名称
     * @param tryEncrypt 是否加密数据库
     */
    public static DbManager openDb(final Context ctx, String dbName, boolean tryEncrypt) {
        try {
            DbManager.DbConfig dbConfig = getOrCreateDbConfig(ctx, dbName, tryEncrypt);
            DbManager db = DbManagerImpl.getInstance(ctx, dbConfig);
            return db;
        } catch (SQLiteDatabaseCorruptException sqle) {
            sqle.printStackTrace();
            // Deleting before rethrowing lets getDbManager open a fresh database in its catch
            // block.
            ctx.deleteDatabase(dbName);
            throw sqle;
        }
    }

    public static DbManager.DbConfig buildDbConfig(Context ctx, String dbFileName, String dbName, boolean tryEncrypt) {
        DbManager.DbConfig dbConfig = new DbManager.DbConfig();
        dbConfig.setDbName(dbName);
        // If write-ahead logging cannot be turned on the database is closed; close errors are only
        // printed.
        dbConfig.setDbOpenListener(new DbManager.DbOpenCallback() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onDbOpened(DbManager db) {
                QtLog.logWarn("监听数据库打开 DaoConfig：" + db.getDaoConfig().toString());
                try {
                    db.getDatabase().enableWriteAheadLogging();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    try {
                        db.closeDb();
                    } catch (DbException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        dbConfig.setDbUpgradeListener(new DbUpgradeListener());
        // getOrCreateDbConfig passes a null file name, which leaves the default directory.
        if (!TextUtils.isEmpty(dbFileName)) {
            dbConfig.setDbDir(getDbFile(ctx, dbFileName));
        }

        // If the package lookup fails, the version stays at the configuration's default.
        try {
            dbConfig.setDbVersion(getVersionCode(ctx));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Encryption needs both the global switch and tryEncrypt; the device id bytes in the
        // default charset and their count go to Crypto.a, and its result becomes the key.
        if (AppConfig.enabledDBEncrypt && tryEncrypt) {
            byte[] bytes;
            bytes = DeviceIdentity.getInstance(ctx).getDeviceId().getBytes();
            dbConfig.setEncryptKey(Crypto.a(bytes, bytes.length));
        }
        return dbConfig;
    }

    @NonNull
    public static File getDbFile(Context ctx, String dbName) {
        File dbFile;
        // From API 24 the path is under the app data directory; before that, under the directory
        // returned by getDir("databases"), which the platform prefixes with "app_".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String dbDirectory = ctx.getDataDir().getPath() + File.separator + dbName;
            dbFile = new File(dbDirectory);
        } else {
            String dbDirectory = ctx.getDir("databases", Context.MODE_PRIVATE).getPath() + File.separator + dbName;
            dbFile = new File(dbDirectory);
        }
        return dbFile;
    }

    /**
     * Posts a CodedValue of the manager with the old and new versions, from whatever thread runs
     * the upgrade, logged above.
     */
    static class DbUpgradeListener implements DbManager.DbUpgradeCallback {
        @Override
        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
            QtLog.logWarn("监听数据库升级，当前所在的线程为：" + Thread.currentThread().getName());
            ServiceRouter.getService(EventBusService.class)
                    .post(new CodedValue<>(db, oldVersion, newVersion));
        }
    }
}
