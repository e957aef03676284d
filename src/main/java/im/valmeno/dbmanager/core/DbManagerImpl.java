/*
 * Maps entity classes to SQLite tables by reflection and runs every operation as SQL built from
 * quoted identifiers with ? placeholders. Each public call first goes through table(), which
 * builds or reuses the cached TableInfo for the class and issues CREATE TABLE IF NOT EXISTS once
 * per table per instance. Writes go through execute(), reads through query() and TableInfo.read.
 * Calls given a List go through forEach inside one transaction. State is shared at three levels:
 * open instances by file path, table descriptions by class across all databases, and created table
 * names per instance.
 */
package im.valmeno.dbmanager.core;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import im.valmeno.dbmanager.DbManager;
import im.valmeno.dbmanager.db.Selector;
import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;
import im.valmeno.dbmanager.db.sqlite.ColumnDbType;
import im.valmeno.dbmanager.db.sqlite.WhereBuilder;
import im.valmeno.dbmanager.ex.DbException;
import im.valmeno.dbmanager.orm.converter.ColumnConverter;
import im.valmeno.dbmanager.util.ColumnValue;
import im.valmeno.dbmanager.util.IOUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DbManager over Android's SQLite. One instance a database file; an entity's table is created
 * from its annotations when the entity type is first used. Values are always bound as
 * parameters.
 */
public final class DbManagerImpl implements DbManager {
    /**
     * Keyed by database file path, so two configurations naming the same file get the same
     * instance and keep the first configuration. A plain HashMap, so every access synchronizes on
     * it.
     */
    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();
    /**
     * Reflection results are shared by every database. If two threads build the same class at
     * once, one result overwrites an equal one.
     */
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();

    private final DbConfig config;
    private final String path;
    private final SQLiteDatabase database;
    /**
     * Names of tables known to exist in this database, so CREATE TABLE is not run on every call.
     * dropDb empties it.
     */
    private final Set<String> createdTables = ConcurrentHashMap.newKeySet();

    private DbManagerImpl(DbConfig config, File file) {
        this.config = config;
        this.path = file.getPath();
        // SQLite cannot create a file inside a missing folder, so the parent folders are made
        // before opening.
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        this.database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * The open database of the configuration's file, opened on first call: the open listener is
     * told, then the upgrade listener when the file has another, non-zero version.
     */
    public static DbManagerImpl getInstance(Context context, DbConfig config) {
        // Refused before any file is touched, so a configuration with a key never opens or creates
        // a file.
        if (config.getEncryptKey() != null) {
            // Android's SQLite has no cipher; WCDB's needs its native library.
            throw new IllegalStateException("An encrypted database can't be opened: Android's SQLite has no cipher");
        }
        File file = config.getDbFile(context);
        synchronized (INSTANCES) {
            DbManagerImpl db = INSTANCES.get(file.getPath());
            if (db == null) {
                db = new DbManagerImpl(config, file);
                // Registered before the listeners run, so if a listener asks getInstance for the
                // same file on this thread (the lock is reentrant), it gets this instance rather
                // than a second connection.
                INSTANCES.put(db.path, db);
                if (config.getDbOpenListener() != null) {
                    config.getDbOpenListener().onDbOpened(db);
                }
                // A new file reports version 0, so it gets the configured version without an
                // upgrade call. For example, a file at 2 with config 3 calls onUpgrade(db, 2, 3)
                // and then stores 3. A file at 3 with config 2 also triggers the call, since any
                // difference counts.
                int oldVersion = db.database.getVersion();
                if (oldVersion != config.getVersion()) {
                    if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                        config.getDbUpgradeListener().onUpgrade(db, oldVersion, config.getVersion());
                    }
                    db.database.setVersion(config.getVersion());
                }
            }
            return db;
        }
    }

    @Override
    public DbConfig getDaoConfig() {
        return config;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void closeDb() throws DbException {
        // Removed from the map before closing, so a later getInstance opens a fresh connection
        // instead of returning a closed one.
        synchronized (INSTANCES) {
            INSTANCES.remove(path);
        }
        try {
            database.close();
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The underscore is escaped because it is a LIKE wildcard. Without the escape, user
            // tables such as "sqliteXmeta" would also be skipped. SQLite's internal tables and
            // Android's locale table are left alone.
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name != 'android_metadata'", null);
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            // All names are collected first, so sqlite_master is not changed while it is being
            // read.
            for (String name : names) {
                database.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
            // Cleared even when a drop fails, so the next use of any entity re-runs CREATE TABLE
            // IF NOT EXISTS, which does nothing for tables that survived.
            createdTables.clear();
        }
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        // The table is ensured before the Selector exists, so the query it builds later runs
        // against an existing table.
        table(entityType);
        return new Selector<>(this, entityType);
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return selector(entityType).where(table(entityType).id.name, "=", idValue).findFirst();
    }

    @Override
    public <T> T findFirst(Class<T> entityType) throws DbException {
        return selector(entityType).findFirst();
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    @Override
    public void save(Object entity) throws DbException {
        // Plain INSERT makes a primary-key or unique conflict raise a DbException. Inside a list,
        // that exception skips the commit in forEach, so none of the list's rows are kept.
        forEach(entity, e -> insert(e, "INSERT"));
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        // On a conflict SQLite deletes the clashing row or rows and inserts the new one, so
        // columns not held by the entity end up NULL rather than keeping old values.
        forEach(entity, e -> insert(e, "INSERT OR REPLACE"));
    }

    @Override
    public void update(Object entity) throws DbException {
        // Every non-id column is set from the entity, including nulls. For columns id, name, age
        // this runs UPDATE "t" SET "name" = ?, "age" = ? WHERE "id" = ? with arguments [name, age,
        // id].
        forEach(entity, e -> {
            TableInfo table = table(e.getClass());
            StringBuilder sql = new StringBuilder("UPDATE \"").append(table.name).append("\" SET ");
            List<Object> args = new ArrayList<>();
            for (ColumnInfo column : table.columns) {
                if (column != table.id) {
                    sql.append(args.isEmpty() ? "\"" : ", \"").append(column.name).append("\" = ?");
                    args.add(column.dbValue(e));
                }
            }
            // The id goes last to line up with the final placeholder in the WHERE clause.
            args.add(table.id.dbValue(e));
            execute(sql.append(" WHERE \"").append(table.id.name).append("\" = ?").toString(), args);
        });
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder whereBuilder, ColumnValue... values) throws DbException {
        // Keys of the ColumnValues are put into the SQL as column names, while their values are
        // bound. The where arguments are appended after the SET values, matching the order of the
        // placeholders.
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table(entityType).name).append("\" SET ");
        List<Object> args = new ArrayList<>();
        for (ColumnValue value : values) {
            sql.append(args.isEmpty() ? "\"" : ", \"").append(value.key).append("\" = ?");
            args.add(value.value);
        }
        // With no WhereBuilder, every row of the table gets the new values.
        if (whereBuilder != null) {
            sql.append(" WHERE ").append(whereBuilder.getSql());
            args.addAll(whereBuilder.getArgs());
        }
        return execute(sql.toString(), args);
    }

    @Override
    public void delete(Object entity) throws DbException {
        // Only the id is read from each entity, so rows are matched by id alone, whatever the
        // other fields hold.
        forEach(entity, e -> deleteById(e.getClass(), table(e.getClass()).id.dbValue(e)));
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        String sql = "DELETE FROM \"" + table(entityType).name + "\"";
        // A null WhereBuilder deletes every row. deleteAll relies on this.
        if (whereBuilder == null) {
            return execute(sql, Collections.emptyList());
        }
        return execute(sql + " WHERE " + whereBuilder.getSql(), whereBuilder.getArgs());
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        delete(entityType, WhereBuilder.create(table(entityType).id.name, "=", idValue));
    }

    @Override
    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    @Override
    public void addColumn(Class<?> entityType, String column) throws DbException {
        // TableInfo.of is used instead of table(), so a missing table is not created here. When
        // the table is absent nothing happens, because the later CREATE TABLE already includes the
        // column. Adding a column the table already has makes SQLite fail with a DbException.
        TableInfo table = TableInfo.of(entityType);
        ColumnInfo info = table.column(column);
        if (info == null) {
            throw new DbException("No column " + column + " in " + entityType.getName());
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                database.execSQL("ALTER TABLE \"" + table.name + "\" ADD COLUMN " + info.definition());
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    @Override
    public Cursor execQuery(String sql) throws DbException {
        try {
            // The cursor belongs to the caller, who must close it.
            return database.rawQuery(sql, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Runs a Selector: the rows of the entity's table that match, as entities. */
    public <T> List<T> query(Class<T> entityType, WhereBuilder whereBuilder, String orderBy, int limit)
            throws DbException {
        TableInfo table = table(entityType);
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.name).append('"');
        String[] args = new String[0];
        if (whereBuilder != null) {
            sql.append(" WHERE ").append(whereBuilder.getSql());
            args = new String[whereBuilder.getArgs().size()];
            for (int i = 0; i < args.length; i++) {
                Object arg = whereBuilder.getArgs().get(i);
                // rawQuery binds text; SQLite's column affinity compares it as the column's type
                args[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
            }
        }
        // orderBy must not be null; an empty string means no ordering. It is inserted into the SQL
        // as it stands.
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        // A limit of 0 or below means no LIMIT clause, so all matching rows are read.
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), args);
            List<T> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Each row becomes a new entity through the no-arg constructor. The cast checks it
                // against the requested type.
                rows.add(entityType.cast(table.read(cursor)));
            }
            return rows;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    private void insert(Object entity, String verb) throws DbException {
        TableInfo table = table(entity.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (ColumnInfo column : table.columns) {
            // Every column goes in, including the id, in the order TableInfo holds them. For id,
            // name this builds INSERT INTO "t" ("id", "name") VALUES (?, ?).
            names.append(args.isEmpty() ? "\"" : ", \"").append(column.name).append('"');
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(column.dbValue(entity));
        }
        execute(verb + " INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")", args);
    }

    private int execute(String sql, List<Object> args) throws DbException {
        // Placeholders are numbered from 1, hence i + 1. DatabaseUtils binds null as NULL and a
        // Boolean as 1 or 0. The statement is closed even when binding or running fails.
        try (SQLiteStatement statement = database.compileStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
            }
            return statement.executeUpdateDelete();
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private interface EntityAction {
        void run(Object entity) throws DbException;
    }

    /** Runs the action on the entity, or on each entity of a list in one transaction. */
    private void forEach(Object entity, EntityAction action) throws DbException {
        // A single entity runs with no transaction of its own. Anything Iterable, such as a List,
        // is treated as a batch.
        if (!(entity instanceof Iterable)) {
            action.run(entity);
            return;
        }
        database.beginTransaction();
        try {
            for (Object each : (Iterable<?>) entity) {
                action.run(each);
            }
            // An exception from any entity skips this line, so endTransaction rolls back
            // everything written in the batch.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The entity's table, created in this database if it isn't yet. A table created inside this
     * thread's transaction is not counted as there until a later look outside one: other threads
     * don't see it before the commit, and a rollback takes it away.
     */
    private TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        // Within a list's transaction the table is not recorded, so later entities in the same
        // batch re-run CREATE TABLE IF NOT EXISTS, which does nothing once the table exists.
        if (!createdTables.contains(table.name)) {
            try {
                database.execSQL(table.createSql());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            if (!database.inTransaction()) {
                createdTables.add(table.name);
            }
        }
        return table;
    }

    /**
     * Columns, id, table name and constructor of one entity class, built once by reflection and
     * kept in TABLES.
     */
    private static final class TableInfo {
        final String name;
        final Constructor<?> constructor;
        final List<ColumnInfo> columns = new ArrayList<>();
        ColumnInfo id;

        private TableInfo(Class<?> entityType) throws ReflectiveOperationException, DbException {
            Table table = entityType.getAnnotation(Table.class);
            if (table == null) {
                throw new DbException("No @Table on " + entityType.getName());
            }
            name = table.name();
            // The entity needs a no-arg constructor of any visibility. If it has none,
            // NoSuchMethodException comes out of of() as a DbException.
            constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            // Fields are walked from the class up through its superclasses, so the class's own
            // columns come before inherited ones. Within one class they follow the order
            // reflection returns. When several fields are marked isId, the last one seen becomes
            // the id.
            for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null && !Modifier.isStatic(field.getModifiers())) {
                        ColumnInfo info = new ColumnInfo(column, field);
                        columns.add(info);
                        if (column.isId()) {
                            id = info;
                        }
                    }
                }
            }
            if (id == null) {
                throw new DbException("No id column in " + entityType.getName());
            }
        }

        /**
         * Built outside any lock. Reflection failures and runtime errors come back as DbException,
         * and a failed class is not cached, so the next call tries again.
         */
        static TableInfo of(Class<?> entityType) throws DbException {
            TableInfo table = TABLES.get(entityType);
            if (table == null) {
                try {
                    table = new TableInfo(entityType);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new DbException(e);
                }
                TABLES.put(entityType, table);
            }
            return table;
        }

        /**
         * A linear search by column name, returning null when the class has no such column.
         */
        ColumnInfo column(String columnName) {
            for (ColumnInfo column : columns) {
                if (column.name.equals(columnName)) {
                    return column;
                }
            }
            return null;
        }

        /**
         * Columns that share a non-empty unique name form one composite constraint. For example,
         * id as the id column plus name and age both marked unique "u" give CREATE TABLE IF NOT
         * EXISTS "t" ("id" INTEGER PRIMARY KEY, "name" TEXT, "age" INTEGER, UNIQUE ("name",
         * "age")). The LinkedHashMap keeps the groups in the order they first appear.
         */
        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            Map<String, StringBuilder> uniques = new LinkedHashMap<>();
            for (ColumnInfo column : columns) {
                sql.append(column == columns.get(0) ? "" : ", ").append(column.definition());
                if (column == id) {
                    // In SQLite an INTEGER PRIMARY KEY becomes the rowid, so inserting a null id
                    // lets SQLite assign the next one.
                    sql.append(" PRIMARY KEY");
                }
                if (!column.unique.isEmpty()) {
                    StringBuilder group = uniques.get(column.unique);
                    if (group == null) {
                        uniques.put(column.unique, group = new StringBuilder());
                    }
                    group.append(group.length() == 0 ? "\"" : ", \"").append(column.name).append('"');
                }
            }
            for (StringBuilder group : uniques.values()) {
                sql.append(", UNIQUE (").append(group).append(')');
            }
            return sql.append(')').toString();
        }

        Object read(Cursor cursor) throws DbException {
            try {
                Object entity = constructor.newInstance();
                for (ColumnInfo column : columns) {
                    // Columns missing from the result, such as a field added to the class but not
                    // to an older table, keep the value the constructor gave them.
                    int index = cursor.getColumnIndex(column.name);
                    if (index >= 0) {
                        column.read(entity, cursor, index);
                    }
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }
    }

    private static final class ColumnInfo {
        final String name;
        final String unique;
        final Field field;
        final ColumnDbType dbType;
        @SuppressWarnings("rawtypes")
        final ColumnConverter converter;

        ColumnInfo(Column column, Field field) throws ReflectiveOperationException, DbException {
            this.name = column.name();
            this.unique = column.unique();
            this.field = field;
            field.setAccessible(true);
            Class<?> type = field.getType();
            // A converter is used when the field's own type implements ColumnConverter. That type
            // is instantiated through its no-arg constructor, and it decides the SQLite type.
            converter = ColumnConverter.class.isAssignableFrom(type)
                    ? (ColumnConverter) type.getDeclaredConstructor().newInstance() : null;
            if (converter != null) {
                dbType = converter.getColumnDbType();
            } else if (type == String.class) {
                dbType = ColumnDbType.TEXT;
            } else if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                    || type == boolean.class || type == Boolean.class) {
                dbType = ColumnDbType.INTEGER;
            } else {
                throw new DbException("Column " + name + " has a type with no mapping: " + type.getName());
            }
        }

        String definition() {
            // For example, a column age of type INTEGER gives "age" INTEGER. The same text is used
            // by CREATE TABLE and by ALTER TABLE ADD COLUMN.
            return "\"" + name + "\" " + dbType.name();
        }

        @SuppressWarnings("unchecked")
        Object dbValue(Object entity) throws DbException {
            try {
                Object value = field.get(entity);
                // Null fields are bound as NULL without calling the converter. Non-null values
                // pass through the converter when there is one, and otherwise go as they are.
                return value != null && converter != null ? converter.fieldValue2DbValue(value) : value;
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void read(Object entity, Cursor cursor, int index) throws IllegalAccessException {
            Class<?> type = field.getType();
            Object value;
            if (converter != null) {
                // The converter reads the cursor itself, including for NULL values.
                value = converter.getFieldValue(cursor, index);
            } else if (cursor.isNull(index)) {
                // A NULL cannot be set into a primitive field, so the field keeps its constructor
                // value instead.
                if (type.isPrimitive()) {
                    return;
                }
                value = null;
            } else if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else {
                // Only boolean and Boolean fields reach this branch, given the types the
                // constructor accepts. Any non-zero integer reads as true.
                value = cursor.getInt(index) != 0;
            }
            field.set(entity, value);
        }
    }
}
