/*
 * ORM row for "board_table": a board's name, description, sharing, archive, blockade and
 * protection flags, admin ids and theme color. Besides the create and modify times, it keeps
 * browse time and separate sync timestamps for aisles, activities and cards.
 */
package cn.valmeno.xrb.board.service.model.db;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.model.StringList;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * The flag fields start false, so a BoardDO built in code is unshared, unarchived, unblocked and
 * unprotected until they are set.
 */
@Table(name = "board_table")
@Keep
public class BoardDO {
    /** 看板id */
    @Column(name = "id", isId = true)
    public String id;
    /** 看板名称 */
    @Column(name = "name")
    public String name;
    /** 看板描述信息 */
    @Column(name = "describe")
    public String describe;
    /** 创建时间 */
    @Column(name = "create_time")
    public long gmtCreate;
    /** 最后修改时间 */
    @Column(name = "modify_time")
    public long gmtModify;
    /** 开启共享 */
    @Column(name = "share_enable")
    public boolean shareEnable = false;
    /** 是否关档 */
    @Column(name = "is_archived")
    public boolean isArchived = false;
    /** 浏览时间 */
    @Column(name = "browse_time")
    public long gmtBrowse;
    /** 屏蔽管理员 */
    @Column(name = "blockade")
    public boolean blockade = false;
    /** 受保护的 */
    @Column(name = "protection")
    public boolean protection = false;

    /** 看板同步时间戳 **/
    @Column(name = "aisle_modify_time")
    public long gmtAisleModify;

    /** 同步的activity变更时间戳 */
    @Column(name = "sync_activity_time")
    public long gmtSyncActivity;
    /** 同步的变更时间 */
    @Column(name = "sync_card_time")
    public long gmtSyncCard;
    /** 看板创建人id */
    @Column(name = "creator_id")
    public String creatorId;

    /**
     * 管理员id列表
     */
    @Column(name = "adminIds")
    public StringList adminIds;

    /**
     * themeColor is an int in the "color" column, while BoardThemeDO keeps its color as a long in
     * its own table.
     */
    @Column(name = "color")
    public int themeColor;

}
