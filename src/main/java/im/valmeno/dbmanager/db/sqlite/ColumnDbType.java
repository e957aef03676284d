package im.valmeno.dbmanager.db.sqlite;

/**
 * SQLite storage class of a column, as written in CREATE TABLE.
 */
public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
