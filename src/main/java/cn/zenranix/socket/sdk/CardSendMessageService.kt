package cn.zenranix.socket.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

import im.valmeno.xrb.http.kanban.model.Attachment
import im.valmeno.xrb.msg.mo.kanban.CheckGmtDeadline
import im.valmeno.xrb.msg.mo.kanban.CheckMember

/**
 * 卡片信息变化相关事件
 */
interface CardSendMessageService : IQtProvider {

    /**
     * 卡片修改截止时间
     */
    fun sendCardTime(boardId: String, cardId: String, extendedTime: Long)

    /**
     * 卡片 修改提醒时间
     */
    fun sendCardRange(boardId: String, cardId: String, startReminder: Long, finishReminder: Long, remindText: String)


    /**
     * 附件新增
     */
    fun sendCardAttachment(boardId: String, cardId: String, userId: String, attachment: Attachment)

    /**
     * 卡片新增
     */
    fun sendCardTimed(boardId: String, boardCardListId: String, userId: String, cardId: String, boardInfo: Long)

    /**
     * 标题编写
     */
    fun sendCardText(boardId: String, cardId: String, userId: String, originName: String, editTitle: String)

    /**
     * 轻提醒时间修改
     */
    fun sendCardTimedText(boardId: String, cardId: String, userId: String, originName: String, editTitle: String, timeText: Long)

    /**
     * 创建检查列表-》发送 WS 消息封装 checkitemId、checkList id
     */
    fun createCheckItem(boardId: String, cardId: String, userId: String, checkListId: String, name: String, start: Long, isCheck: Int, checkMemberList: List<CheckMember> = listOf(), gmtDeadlineList: List<CheckGmtDeadline> = listOf())

    /**
     * 检查列表-》发送 WS 消息封装 checkitemId、checkList id
     */
    fun updateCheckItemName(boardId: String, cardId: String, userId: String, checkItemName: String, itemId: String, checkMemberList: List<CheckMember> = listOf(), gmtDeadlineList: List<CheckGmtDeadline> = listOf())
        
    /**
     * 标星
     */
    fun sendCardFlag(boardId: String, cardId: String, userId: String, labelName: String, labelValue: String, isStar: Boolean)

    /**
     * 卡片关注状态
     */
    fun sendCardToggle(boardId: String, cardId: String, isPermitCheck: Boolean, cardCheckItem: String)

    /**
     * 卡片移动至另一个列表
     */
    fun sendCardMove(boardId: String, cardId: String, listId: String)

    /**
     * 卡片分配至另一个列表
     */
    fun sendCardAssign(boardId: String, userId: String, listId: String, cardId: String)

    /**
     * 卡片负责人动态改变
     */
    fun sendCardReassign(boardId: String, cardId: String, userId: String, memberId: String, memberName: String)

    /**
     * 卡片负责人动态改变
     */
    fun sendCardReassignTimed(boardId: String, cardId: String, userId: String, memberId: String, memberName: String, memberTime: Long)

    /**
     * 重分配
     */
    fun sendCardMoveFlag(boardId: String, cardId: String, cardListId: String, isStar: Boolean)

    /**
     * 修改评分 单标签
     */
    fun sendCardToggleAt(boardId: String, cardId: String, isPermitCheck: Boolean, checkContent: String)

    /**
     * 卡片复制
     */
    fun sendCardCopy(boardId: String, cardId: String, listId: String)

    /**
     * 添加创建复制卡片
     */
    fun sendCardCopyTo(boardId: String, cardId: String, listId: String, cardListId: String, targetName: String)

    /**
     * 删除检查列表
     */
    fun sendCardDelete(boardId: String, cardId: String, listId: String)

    /**
     * 删除检查单项
     */
    fun sendCardDeleteFrom(boardId: String, cardId: String, listId: String, checkItemId: String)

    /**
     *  删除卡片
     */
    fun sendCardDeleteAt(boardId: String, cardId: String, listId: String, cardListId: String, deleteCardName: String)

    /**
     *  删除卡片
     */
    fun sendCardArchive(boardId: String, cardId: String, isFinish: Boolean)

    /**
     * 卡片编辑
     */
    fun sendCardEdit(boardId: String, cardId: String, userId: String, originName: String)

    /**
     * icon的点击
     */
    fun sendCardEditAt(boardId: String, cardId: String, userId: String, cardInfo: String, cardTitle: String)

    /**
     * 扩展
     */
    fun sendCardFieldUpdate(boardId: String, cardId: String, userId: String, sum: String)



    /**
     * 重要状态
     */
    fun sendCardFieldUpdateAt(boardId: String, cardId: String, userId: String, sum: String, boardType: String)

    /**
     * 卡片info字符串
     */
    fun sendCardInfo(boardId: String, cardId: String, color: String)



}
