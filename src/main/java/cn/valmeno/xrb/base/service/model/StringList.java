/*
 * Stores the list in a TEXT column as its JSON text and rebuilds it from that text when read.
 */
package cn.valmeno.xrb.base.service.model;

import android.database.Cursor;

import cn.valmeno.xrb.base.service.utils.JsonUtils;

import com.google.gson.reflect.TypeToken;

import im.valmeno.dbmanager.db.sqlite.ColumnDbType;
import im.valmeno.dbmanager.orm.converter.ColumnConverter;

import java.util.ArrayList;

/**
 * A list of ids kept in one TEXT column as a JSON array.
 */
public class StringList extends ArrayList<String> implements ColumnConverter<StringList> {
    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }

    @Override
    public Object fieldValue2DbValue(StringList fieldValue) {
        return JsonUtils.toJson(fieldValue);
    }

    @Override
    public StringList getFieldValue(Cursor cursor, int index) {
        // A NULL column gives the parser a null string.
        final String s = cursor.isNull(index) ? null : cursor.getString(index);
        // The TypeToken passes the StringList type so the JSON is rebuilt as this class.
        return JsonUtils.fromJson2(s, new TypeToken<StringList>(){}.getType());
    }
}
