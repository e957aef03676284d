package cn.valmeno.xrb.board.service.model.db;

import android.text.TextUtils;

import cn.valmeno.xrb.base.service.utils.Md5Utils;
import cn.valmeno.xrb.board.service.model.CheckGmtDeadlineList;
import cn.valmeno.xrb.board.service.model.CheckMemberList;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * 代办表
 */
@Table(name = "card_todo_check_table")
public class CardToDoDO2 {
    /** id */
    @Column(name = "id", isId = true)
    public String id;
    /** 卡片id */
    @Column(name = "card_id", unique = "only")
    public String cardId;
    /** 代办id */
    @Column(name = "todo_id", unique = "only")
    public String todoId;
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
    /** 子项成员 */
    @Column(name = "members")
    public CheckMemberList members;
    /** 整个子项截止时间 */
    @Column(name = "gmt_deadlines")
    public CheckGmtDeadlineList gmtDeadlines;

    public static String generatePrimaryKey(String todoId, String cardId) {
        return Md5Utils.md5(todoId + cardId);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CardToDoDO2) {
            CardToDoDO2 toDoDO2 = (CardToDoDO2) o;
            return todoId.equals(toDoDO2.todoId) && cardId.equals(toDoDO2.cardId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adding the two hashes keeps hashing based on the same pair that equals compares; when
        // either id is null or empty, the identity hash is used instead.
        if (!TextUtils.isEmpty(todoId) && !TextUtils.isEmpty(cardId)) {
            return todoId.hashCode() + cardId.hashCode();
        }
        return super.hashCode();
    }
}
