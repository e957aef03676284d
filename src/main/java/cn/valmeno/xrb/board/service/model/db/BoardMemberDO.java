/*
 * ORM row for "board_member_table": one account's membership in a board, with join time and role.
 * boardId and accountId carry unique = "only".
 */
package cn.valmeno.xrb.board.service.model.db;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.utils.Md5Utils;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * 看板成员数据表
 */
@Table(name = "board_member_table")
@Keep
public class BoardMemberDO {

    /** id */
    @Column(name = "id", isId = true)
    public String id;

    /** 看板id */
    @Column(name = "board_id", unique = "only")
    public String boardId;
    /** 成员id */
    @Column(name = "account_id", unique = "only")
    public String accountId;
    /** 加入看板时间 */
    @Column(name = "join_time")
    public long joinTime;
    /** 成员角色 */
    @Column(name = "role")
    public String role;

    /**
     * The id is the MD5 of boardId followed by accountId, giving one stable id per membership.
     */
    public static String generatePrimaryKey(String boardId, String accountId) {
        return Md5Utils.md5(boardId + accountId);
    }
}
