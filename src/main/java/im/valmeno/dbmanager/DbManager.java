package im.valmeno.dbmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.valmeno.dbmanager.db.Selector;
import im.valmeno.dbmanager.db.sqlite.WhereBuilder;
import im.valmeno.dbmanager.ex.DbException;
import im.valmeno.dbmanager.util.ColumnValue;

import java.io.File;
import java.util.List;

/**
 * One SQLite database, read and written through entity classes annotated with
 * {@link im.valmeno.dbmanager.db.annotation.Table} and
 * {@link im.valmeno.dbmanager.db.annotation.Column}. Where an entity is taken, a List of
 * entities is taken too and written in one transaction.
 */
public interface DbManager {

    DbConfig getDaoConfig();

    SQLiteDatabase getDatabase();

    void closeDb() throws DbException;

    /** Drops every table of the database. */
    void dropDb() throws DbException;

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    <T> T findById(Class<T> entityType, Object idValue) throws DbException;

    <T> T findFirst(Class<T> entityType) throws DbException;

    <T> List<T> findAll(Class<T> entityType) throws DbException;

    /** Inserts; a row with the same id or unique group fails. */
    void save(Object entity) throws DbException;

    /** Inserts, replacing a row with the same id or unique group. */
    void saveOrUpdate(Object entity) throws DbException;

    /** Updates the row with the entity's id; nothing is inserted. */
    void update(Object entity) throws DbException;

    /** Sets the given columns on the rows that match; returns their number. */
    int update(Class<?> entityType, WhereBuilder whereBuilder, ColumnValue... values) throws DbException;

    /** Deletes the row with the entity's id. */
    void delete(Object entity) throws DbException;

    /** Deletes the rows that match; returns their number. */
    int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException;

    void deleteById(Class<?> entityType, Object idValue) throws DbException;

    void deleteAll(Class<?> entityType) throws DbException;

    /** Adds the entity's column to its existing table (a table made later has it already). */
    void addColumn(Class<?> entityType, String column) throws DbException;

    Cursor execQuery(String sql) throws DbException;

    interface DbOpenCallback {
        void onDbOpened(DbManager db);
    }

    interface DbUpgradeCallback {
        /** Called on opening when the file's version differs from the configured one. */
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    class DbConfig {
        private String dbName = "dbmanager.db";
        private File dbDir;
        private int dbVersion = 1;
        private byte[] encryptKey;
        private DbOpenCallback dbOpenListener;
        private DbUpgradeCallback dbUpgradeListener;

        /** The database file: dbName in dbDir, or in the app's databases folder. */
        public File getDbFile(Context context) {
            return dbDir == null ? context.getDatabasePath(dbName) : new File(dbDir, dbName);
        }

        /** Tells this configuration's database apart in logs. */
        public int getCode() {
            return hashCode();
        }

        public int getVersion() {
            return dbVersion;
        }

        public byte[] getEncryptKey() {
            return encryptKey;
        }

        public DbOpenCallback getDbOpenListener() {
            return dbOpenListener;
        }

        public DbUpgradeCallback getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbDir(File dbDir) {
            this.dbDir = dbDir;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setEncryptKey(byte[] encryptKey) {
            this.encryptKey = encryptKey;
        }

        public void setDbOpenListener(DbOpenCallback dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
        }

        public void setDbUpgradeListener(DbUpgradeCallback dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }

        @Override
        public String toString() {
            return "DbConfig{dbName=" + dbName + ", dbDir=" + dbDir + ", dbVersion=" + dbVersion + "}";
        }
    }
}
