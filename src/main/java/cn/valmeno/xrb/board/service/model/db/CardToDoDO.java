package cn.valmeno.xrb.board.service.model.db;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * 代办表
 */
@Table(name = "card_todo_table")
public class CardToDoDO {
    /** id */
    @Column(name = "id", isId = true)
    public String id;
    /** 卡片id */
    @Column(name = "card_id")
    public String cardId;
    /** 父id */
    @Column(name = "parent_id")
    public String parentId;
    /** 内容 */
    @Column(name = "name")
    public String name;
    /** 是否完成 */
    @Column(name = "complete")
    public boolean isComplete;
    /** 排序的的位置 */
    @Column(name = "position")
    public long position;
}
