package im.valmeno.dbmanager.util;

/**
 * A column and the value to set, for DbManager.update(Class, WhereBuilder, ColumnValue...).
 */
public class ColumnValue {
    public final String key;
    public final Object value;

    public ColumnValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
