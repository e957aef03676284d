/*
 * Lets a list of CheckMember be stored in one TEXT column: it is serialized to JSON on write and
 * parsed back into this list type on read.
 */
package cn.valmeno.xrb.board.service.model;

import android.database.Cursor;

import cn.valmeno.xrb.base.service.utils.JsonUtils;

import com.google.gson.reflect.TypeToken;

import im.valmeno.dbmanager.orm.converter.ColumnConverter;
import im.valmeno.dbmanager.db.sqlite.ColumnDbType;
import im.valmeno.xrb.msg.mo.kanban.CheckMember;

import java.util.ArrayList;

public class CheckMemberList extends ArrayList<CheckMember> implements ColumnConverter<CheckMemberList> {
    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }

    @Override
    public Object fieldValue2DbValue(CheckMemberList fieldValue) {
        return JsonUtils.toJson(fieldValue);
    }

    @Override
    public CheckMemberList getFieldValue(Cursor cursor, int index) {
        // A NULL column becomes a null string passed to fromJson2 instead of a getString call.
        final String s = cursor.isNull(index) ? null : cursor.getString(index);
        return JsonUtils.fromJson2(s, new TypeToken<CheckMemberList>(){}.getType());
    }
}
