/*
 * ORM row for "aisle_table": one lane of a board, with a position used for ordering and an
 * archived flag. Its identity is the id alone.
 */
package cn.valmeno.xrb.board.service.model.db;

import android.text.TextUtils;

import androidx.annotation.Keep;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * 通道数据表
 */
@Table(name = "aisle_table")
@Keep
public class AisleDO {

    /** 通道id */
    @Column(name = "id", isId = true)
    public String id;
    /** 数据位置，用于排序 */
    @Column(name = "position")
    public long position;
    /** 通道名称 */
    @Column(name = "name")
    public String name;
    /** 所在看板id */
    @Column(name = "board_id")
    public String boardId;
    /** 通道修改记录时间戳 */
    @Column(name = "modify_time")
    public long gmtModify;
    /** 是否关档 */
    @Column(name = "is_archived")
    public boolean isArchived;

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so a copy with a changed name, position or archive flag still
        // counts as the same lane in lists and sets.
        if (o != null && o instanceof AisleDO) {
            AisleDO aisleDO = (AisleDO) o;
            return id.equals(aisleDO.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes id alone, matching equals. Falls back to the identity hash when id is null.
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }
}
