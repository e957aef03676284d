/*
 * ORM row for "board_label_table": one label of a board with its name, color and sort order.
 * boardId and labelId both carry unique = "only".
 */
package cn.valmeno.xrb.board.service.model.db;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.utils.Md5Utils;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * 标签颜色数据表
 */
@Table(name = "board_label_table")
@Keep
public class BoardLabelDO {

    /** id */
    @Column(name = "id", isId = true)
    public String id;
    /** 标签id */
    @Column(name = "label_id", unique = "only")
    public String labelId;
    /** 所在看板id */
    @Column(name = "board_id", unique = "only")
    public String boardId;
    /** 标签名 */
    @Column(name = "name")
    public String name;
    /** 标签颜色 */
    @Column(name = "color")
    public int color;
    /** 排列 */
    @Column(name = "sort")
    public int sort;

    /**
     * The id is the MD5 of boardId followed by labelId, so a given pair always produces the same
     * row id.
     */
    public static String generatePrimaryKey(String boardId, String labelId) {
        return Md5Utils.md5(boardId + labelId);
    }
}
