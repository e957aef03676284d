package im.valmeno.dbmanager.orm.converter;

import android.database.Cursor;

import im.valmeno.dbmanager.db.sqlite.ColumnDbType;

/**
 * Implemented by a field type that stores itself in one column (e.g. a list kept as JSON text).
 * The type needs a no-argument constructor: one instance converts every value of the column.
 */
public interface ColumnConverter<T> {
    T getFieldValue(Cursor cursor, int index);

    Object fieldValue2DbValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
