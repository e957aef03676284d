/*
 * ORM mapping for one row of "activity_table": a single operation on a board or card, recorded
 * with its operator, type and time, with extra details kept as a StringList.
 */
package cn.valmeno.xrb.board.service.model.db;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.model.StringList;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * Queries must use the column names, and several differ from the field names: accountId is
 * operator_Id, gmtCreate is time, operationType is type and param is content.
 */
@Table(name = "activity_table")
@Keep
public class ActivityDO {
    /** Id */
    @Column(name = "id", isId = true)
    public String id;
    /** 操作人用户id */
    @Column(name = "operator_Id")
    public String accountId;
    /** 记录创建时间 */
    @Column(name = "time")
    public long gmtCreate;
    /** 操作类型 */
    @Column(name = "type")
    public int operationType;
    /** 看板Id */
    @Column(name = "board_id")
    public String boardId;
    /** 卡片Id */
    @Column(name = "card_id")
    public String cardId;
    /** 其他内容 */
    @Column(name = "content")
    public StringList param;

    /**
     * ActivityRecord is a non-static inner class, so each instance needs an enclosing ActivityDO.
     * It carries no Column annotations of its own.
     */
    @Keep
    public class ActivityRecord {
        /** 看板名称 */
        public String kanbanName;
        /** 看板描述 */
        public String kanbanDesc;
        /** 卡片描述 */
        public String cardDesc;
        /** 卡片名称 */
        public String cardName;
        /** 讨论 */
        public String comment;
        /** 指定给 */
        public String memberAId;
        /** 待办名称 */
        public String todoName;
        /** 附件名称 */
        public String attachmentName;
        /** 标签名称 */
        public String labelName;
        /** 卡片模板名称 */
        public String templateName;
        /** 截止时间 */
        public long cardGmtDeadline;
        /** 原通道 */
        public String aisleFromName;
        /** 现通道 */
        public String aisleToName;
        /** 通道 */
        public String aisleName;
        /** 字段名字 */
        public String checkName;
    }
}
