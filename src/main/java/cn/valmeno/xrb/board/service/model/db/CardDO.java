package cn.valmeno.xrb.board.service.model.db;

import android.text.TextUtils;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.model.StringList;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * Some field names differ from their columns: memberAIds is member_ids, attachments is
 * attachment_ids and gmtDeadline is dead_line. For cards built in code, isArchived, isJoin and
 * isWatched start false and remindMinutes starts at 0.
 */
@Table(name = "card_table")
@Keep
public class CardDO {
    /** id */
    @Column(name = "id", isId = true)
    public String id;
    /** 所在通道 */
    @Column(name = "aisle_id")
    public String aisleId;
    /** 所在看板id */
    @Column(name = "board_id")
    public String boardId;
    /** 创建时间 */
    @Column(name = "create_time")
    public long gmtCreate;
    /** 最后修改时间 */
    @Column(name = "modify_time")
    public long gmtModify;
    /** 是否关档 */
    @Column(name = "is_archived")
    public boolean isArchived = false;
    /** 是否完成 */
    @Column(name = "is_completed")
    public boolean isCompleted;
    /** 数据位置，用于排序 */
    @Column(name = "position")
    public long position;
    /** 卡片内容 */
    @Column(name = "name")
    public String name;
    /** 卡片详情内容 */
    @Column(name = "description")
    public String description;
    /** 重复方式 */
    @Column(name = "repeat_method")
    public String repeatMethod;
    /** 截止时间 */
    @Column(name = "dead_line")
    public long gmtDeadline;
    /** 指定给 accountId */
    @Column(name = "member_ids")
    public StringList memberAIds;
    /** 标签id */
    @Column(name = "label_ids")
    public StringList labelIds;
    /** 参与的 */
    @Column(name = "is_join")
    public boolean isJoin = false;
    /** 已关注的 */
    @Column(name = "is_watched")
    public boolean isWatched = false;
    /** 评论数 */
    @Column(name = "comment_count")
    public int commentCount;
    /** 待办id */
    @Column(name = "todo_ids")
    public StringList todoIds;
    /** 附件id */
    @Column(name = "attachment_ids")
    public StringList attachments;
    /** 封面id */
    @Column(name = "cover_id")
    public String coverId;
    /** 创建人Id */
    @Column(name = "creator_id")
    public String creatorId;
    /** 提醒分钟数*/
    @Column(name = "remind_minutes")
    public long remindMinutes = 0L;

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so an edited copy with a new name, position or flags equals the
        // stored card; detecting changes requires comparing the fields directly.
        if (o != null && o instanceof CardDO) {
            CardDO cardDO = (CardDO) o;
            return id.equals(cardDO.id);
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
