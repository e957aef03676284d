package cn.valmeno.xrb.board.sdk.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import im.valmeno.xrb.msg.mo.kanban.CheckGmtDeadline;
import im.valmeno.xrb.msg.mo.kanban.CheckMember;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CardToDoDTO {
    /**
     * 待办事项的ID
     */
    public String todoId;
    /**
     * 卡片Id
     */
    public String cardId;
    /**
     * 待办事项名称
     */
    public String name;
    /**
     * 父待办事项Id
     */
    public String parentId;
    /**
     * 位置
     */
    public long position;
    public String lastName;
    /**
     * 截止日期
     */
    public List<CheckGmtDeadline> gmtDeadlines = new ArrayList<>();
    public boolean lastComplete;
    /**
     * 完成
     */
    public boolean isComplete;
    /**
     * 成员列表
     */
    public List<CheckMember> members = new ArrayList<>();

    @Deprecated
    public String id;

    public CardToDoDTO() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CardToDoDTO)) {
            return false;
        }
        CardToDoDTO dto = (CardToDoDTO) obj;
        // TextUtils.equals matches null with null, so two items lacking both ids are equal.
        return TextUtils.equals(this.todoId, dto.todoId) && TextUtils.equals(this.cardId, dto.cardId);
    }

    @Override
    public int hashCode() {
        // Sums the two id hashes only when both are non-empty; otherwise it uses Object's identity
        // hash.
        if (!TextUtils.isEmpty(todoId) && !TextUtils.isEmpty(cardId)) {
            return todoId.hashCode() + cardId.hashCode();
        } else {
            return super.hashCode();
        }
    }
}
