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
     * 卡片设置提醒（2221）
     */
    fun sendCardTime(boardId: String, cardId: String, dueReminder: Long)

    /**
     * 卡片修改截止时间（2204）
     */
    fun sendCardRange(kanbanId: String, cardId: String, startTime: Long, endTime: Long, cardName: String)


    /**
     * 附件新增（2214）
     */
    fun sendCardAttachment(kanbanId: String, cardId: String, cardName: String, attachment: Attachment)

    /**
     * 创建清单（2300）
     */
    fun sendCardTimed(kanbanId: String, cardId: String, id: String, name: String, total: Long)

    /**
     * 卡片新增标签（2212）
     */
    fun sendCardText(boardId: String, cardId: String, cardName: String, labelId: String, labelName: String)

    /**
     * 修改检查项位置，同清单或者不同清单（2307）
     */
    fun sendCardTimedText(kanbanId: String, cardId: String, fromTodoId: String, toTodoId: String, id: String, position: Long)

    /**
     * 创建检查项（2304）
     */
    fun sendCreateCheckItem(kanbanId: String, cardId: String, todoId: String, id: String, name: String, total: Long, position: Int, members: List<CheckMember> = listOf(), gmtDeadlines: List<CheckGmtDeadline> = listOf())

    /**
     * 修改检查项名称（2305）
     */
    fun sendUpdateCheckItem(kanbanId: String, cardId: String, todoId: String, id: String, name: String, members: List<CheckMember> = listOf(), gmtDeadlines: List<CheckGmtDeadline> = listOf())
        
    /**
     * 修改检查项完成状态（2306）
     */
    fun sendCardFlag(kanbanId: String, cardId: String, todoId: String, name: String, id: String, checkStatus: Boolean)

    /**
     * 卡片存档状态（2206）
     */
    fun sendCardToggle(kanbanId: String, cardId: String, archived: Boolean, cardName: String)

    /**
     * 修改附件名称，名称未变时不发送（2219）
     */
    fun sendCardCopyFrom(kanbanId: String, cardId: String, attachmentId: String, name: String, oldName: String)

    /**
     * 卡片删除成员（2211）
     */
    fun sendCardMemberDelete(boardId: String, cardId: String, cardName: String, accountId: String)

    /**
     * 删除附件（2215）
     */
    fun sendCardReassign(boardId: String, cardId: String, cardName: String, attachmentId: String, attachmentName: String)

    /**
     * 卡片关联（2223）
     */
    fun sendCardReassignTimed(kanbanId: String, cardId: String, relationId: String, relationType: String, relationTitle: String?, gmtDeadline: Long)

    /**
     * 修改封面，附件id为空表示移除封面（2218）
     */
    fun sendCardMoveFlag(kanbanId: String, cardId: String, attachmentId: String, coverCollect: Boolean)

    /**
     * 删除检查项（2308）
     */
    fun sendCardToggleAt(kanbanId: String, cardId: String, todoId: String, name: String, id: String)

    /**
     * 卡片修改名称（2201）
     */
    fun sendCardCopy(boardId: String, cardId: String, contentText: String)

    /**
     * 卡片修改描述（2202）
     */
    fun sendCardCopyTo(boardId: String, cardId: String, contentText: String)

    /**
     * 删除卡片（2216）
     */
    fun sendCardDelete(kanbanId: String, cardId: String, name: String)

    /**
     * 删除清单（2303）
     */
    fun sendCardDeleteFrom(kanbanId: String, cardId: String, id: String, name: String)

    /**
     * 删除关联（2224）
     */
    fun sendCardDeleteAt(kanbanId: String, cardId: String, relationId: String, relationType: String, relationTitle: String?)

    /**
     * 关注卡片（1002）
     */
    fun sendCardArchive(kanbanId: String, cardId: String, watch: Boolean)

    /**
     * 修改清单名称（2301）
     */
    fun sendCardEdit(kanbanId: String, cardId: String, id: String, name: String)

    /**
     * 卡片删除标签（2213）
     */
    fun sendCardEditAt(boardId: String, cardId: String, cardName: String, labelId: String, labelName: String)

    /**
     * 卡片新增成员（2210）
     */
    fun sendCardFieldUpdate(boardId: String, cardId: String, cardName: String, accountId: String)



    /**
     * 卡片完成状态（2203）
     */
    fun sendCardStatusUpdate(kanbanId: String, cardId: String, done: Boolean, cardName: String)

    /**
     * 卡片修改重复（2222）
     */
    fun sendCardInfo(boardId: String, cardId: String, repeatMethod: String)



}
