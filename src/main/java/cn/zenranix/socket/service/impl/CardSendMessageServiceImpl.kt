/*
 * Turns card-editing actions on a kanban board into typed message objects and hands each one to a
 * message converter, addressed either to a board-scoped target built from the board id or to a
 * user-scoped target built from the service token. After sending, most methods also report the
 * action to a board statistics service. Both services are looked up lazily through a service
 * router using a token stored by init(token), so that init must run before any send method is
 * called. No send method returns a value.
 */
package cn.zenranix.socket.service.impl

import android.content.Context
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.FileUtils
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.zenranix.socket.sdk.CardSendMessageService
import cn.zenranix.socket.sdk.MessageConverterService
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token
import im.valmeno.xrb.http.kanban.model.Attachment
import im.valmeno.xrb.http.kanban.model.Cover
import im.valmeno.xrb.msg.kanbanService
import im.valmeno.xrb.msg.userService
import im.valmeno.xrb.msg.mo.card.KBCardReplayUpdateMO
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DEADLINE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DESC_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMIND_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMOVE_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REPEAT_METHOD_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CardRelationMO
import im.valmeno.xrb.msg.mo.kanban.CardRemoveRelationMO
import im.valmeno.xrb.msg.mo.kanban.CheckGmtDeadline
import im.valmeno.xrb.msg.mo.kanban.CheckMember
import im.valmeno.xrb.msg.mo.kanban.KBCardArchivedUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentAddMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardCoverUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardDeadlineUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardDescUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelAddMO
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberAddMO
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardRemindUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardStatusUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckPositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckStatusUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoNameUpdateMO
import im.valmeno.xrb.msg.mo.user.CMD_USER_CARD_WATCH_UPDATE
import im.valmeno.xrb.msg.mo.user.UserCardWatchUpdateMO

/**
 * Builds the message target for board events from the board or kanban id the caller passes in, so
 * each card event is addressed to its own board.
 */
private fun String.kanbanService() = kanbanService(this)

/**
 * Builds a user-scoped message target; in this class it is only applied to serviceToken, never to
 * a board id.
 */
private fun String.userService() = userService(this)

/**
 * Registered as a routable service whose every public method follows one pattern: build a message
 * object from the arguments, convert and send it under a fixed command constant, then optionally
 * record statistics. Statistics are recorded after the send, so a statistics failure cannot stop
 * the message from going out.
 */
@Route(path = "/msg_service/send/card/index")
class CardSendMessageServiceImpl : CardSendMessageService {

    // Resolved on first use and cached afterwards; reading it before init(token) has set
    // serviceToken throws UninitializedPropertyAccessException, because the lazy block reads the
    // lateinit field.
    private val messageConverterService: MessageConverterService by lazy {
        ServiceRouter.getService(
            serviceToken,
            MessageConverterService::class.java
        )
    }

    // Same lazy lookup as the converter, keyed by the same token; it is only touched by methods
    // that record statistics, so methods such as sendCardCopy never force its lookup.
    private val boardStatisticsService: BoardStatisticsService by lazy {
        ServiceRouter.getService(
            serviceToken,
            BoardStatisticsService::class.java
        )
    }

    // Set once by init(token) and read by both lazy lookups, by sendCardReassign and by
    // sendCardArchive as the user message target.
    private lateinit var serviceToken: String
    override fun init(context: Context) {

    }

    // Must be called before any send method; the token's string form becomes the key for every
    // service lookup in this class.
    override fun init(token: Token) {
        this.serviceToken = token.toStringToken()
    }

    // 卡片修改卡片名称
    override fun sendCardCopy(boardId: String, cardId: String, contentText: String) {
        // Carries the new name only; no statistics are recorded for a rename.
        val dto = KBCardNameUpdateMO(boardId, cardId, contentText)
        messageConverterService.convertBody(
            CMD_KB_CARD_NAME_UPDATE, boardId.kanbanService(),
            dto
        )
    }

    // 卡片修改摘要
    override fun sendCardCopyTo(boardId: String, cardId: String, contentText: String) {
        val dto = KBCardDescUpdateMO(boardId, cardId, contentText)
        messageConverterService.convertBody(
            CMD_KB_CARD_DESC_UPDATE, boardId.kanbanService(),
            dto
        )
    }

    // 修改附件名称,名称未变时不发送
    override fun sendCardCopyFrom(
        kanbanId: String,
        cardId: String,
        attachmentId: String,
        name: String,
        oldName: String
    ) {
        // Compared by string value, so renaming "a.pdf" to "a.pdf" sends nothing, while "a.pdf" to
        // "A.pdf" sends a message that carries both names.
        if (name != oldName) {
            val dto = KBCardAttachmentNameUpdateMO(kanbanId, cardId, attachmentId, name, oldName)
            messageConverterService.convertBody(
                CMD_KB_CARD_ATTACHMENT_NAME_UPDATE, kanbanId.kanbanService(),
                dto
            )
        }
    }

    // 卡片设置提醒
    override fun sendCardTime(boardId: String, cardId: String, dueReminder: Long) {
        // The reminder is forwarded as a raw Long; no range check is made and no statistics are
        // recorded.
        val dto = KBCardRemindUpdateMO(boardId, cardId, dueReminder)
        messageConverterService.convertBody(
            CMD_KB_CARD_REMIND_UPDATE, boardId.kanbanService(),
            dto
        )
    }

    // 卡片修改重复
    override fun sendCardInfo(boardId: String, cardId: String, repeatMethod: String) {
        // The repeat method is forwarded as given, under the repeat-method command.
        val dto = KBCardReplayUpdateMO(boardId, cardId, repeatMethod)
        messageConverterService.convertBody(
            CMD_KB_CARD_REPEAT_METHOD_UPDATE, boardId.kanbanService(),
            dto
        )
    }

    // 创建清单
    override fun sendCreateCheckItem(
        kanbanId: String,
        cardId: String,
        todoId: String,
        id: String,
        name: String,
        total: Long,
        position: Int,
        members: List<CheckMember>,
        gmtDeadlines: List<CheckGmtDeadline>
    ) {
        // position is not put into the message; it only reaches the statistics call below,
        // together with the board and card ids.
        val dto = KBCheckCreateMO(
            kanbanId,
            cardId,
            todoId,
            id,
            name,
            total, members, gmtDeadlines
        )
        messageConverterService.convertBody(
            CMD_KB_CHECK_CREATE, kanbanId.kanbanService(),
            dto
        )
        // Runs only after the create message has been handed to the converter.
        boardStatisticsService.cardNumberAction(kanbanId, cardId, position)
    }

    // 修改清单修改名称
    override fun sendUpdateCheckItem(
        kanbanId: String,
        cardId: String,
        todoId: String,
        id: String,
        name: String,
        members: List<CheckMember>,
        gmtDeadlines: List<CheckGmtDeadline>
    ) {
        // Members and deadlines travel with the name, so one message updates all three fields of
        // the item.
        val dto = KBCheckNameUpdateMO(
            kanbanId,
            cardId,
            todoId,
            id,
            name, members, gmtDeadlines
        )
        messageConverterService.convertBody(
            CMD_KB_CHECK_NAME_UPDATE, kanbanId.kanbanService(),
            dto
        )
        boardStatisticsService.cardActionThird(kanbanId, cardId)
    }

    // 修改清单修改状态
    override fun sendCardFlag(
        kanbanId: String,
        cardId: String,
        todoId: String,
        name: String,
        id: String,
        checkStatus: Boolean
    ) {
        // The Boolean is encoded as 1 for checked and 0 for unchecked in the message, while the
        // statistics call below still receives the original Boolean.
        val dto = KBCheckStatusUpdateMO(
            kanbanId,
            cardId,
            todoId,
            name,
            id,
            if (checkStatus) 1 else 0
        )
        messageConverterService.convertBody(
            CMD_KB_CHECK_STATUS_UPDATE, kanbanId.kanbanService(),
            dto
        )
        boardStatisticsService.checklistItemMark(kanbanId, cardId, checkStatus)
    }

    // 修改清单位置,同列或者不同列
    override fun sendCardTimedText(
        kanbanId: String,
        cardId: String,
        fromTodoId: String,
        toTodoId: String,
        id: String,
        position: Long
    ) {

        val dto = KBCheckPositionUpdateMO(
            kanbanId,
            cardId,
            fromTodoId,
            toTodoId,
            id,
            position
        )
        messageConverterService.convertBody(
            CMD_KB_CHECK_POSITION_UPDATE, kanbanId.kanbanService(),
            dto
        )
    }

    // 删除清单
    override fun sendCardToggleAt(
        kanbanId: String,
        cardId: String,
        todoId: String,
        name: String,
        id: String
    ) {
        // The item name is sent along with its id, so receivers can show what was deleted without
        // looking it up.
        val dto = KBCheckDeleteMO(kanbanId, cardId, todoId, name, id)
        messageConverterService.convertBody(
            CMD_KB_CHECK_DELETE, kanbanId.kanbanService(),
            dto
        )
        boardStatisticsService.cardActionFourth(kanbanId, cardId)
    }

    // 创建待办
    override fun sendCardTimed(
        kanbanId: String,
        cardId: String,
        id: String,
        name: String,
        total: Long
    ) {
        // total is copied into the message as given; this class does not compute it.
        val dto = KBTodoCreateMO(kanbanId, cardId, id, name, total)
        messageConverterService.convertBody(
            CMD_KB_TODO_CREATE, kanbanId.kanbanService(),
            dto
        )
        boardStatisticsService.cardActionFifth(kanbanId, cardId)
    }

    // 修改待办
    override fun sendCardEdit(
        kanbanId: String,
        cardId: String,
        id: String,
        name: String
    ) {
        val dto = KBTodoNameUpdateMO(kanbanId, cardId, id, name)
        messageConverterService.convertBody(
            CMD_KB_TODO_NAME_UPDATE, kanbanId.kanbanService(),
            dto
        )
        boardStatisticsService.cardTitle(kanbanId, cardId, name)
    }

    // 删除待办
    override fun sendCardDeleteFrom(
        kanbanId: String,
        cardId: String,
        id: String,
        name: String
    ) {
        val dto = KBTodoDeleteMO(kanbanId, cardId, id, name)
        messageConverterService.convertBody(
            CMD_KB_TODO_DELETE, kanbanId.kanbanService(),
            dto
        )
        boardStatisticsService.cardActionSixth(kanbanId, cardId)
    }

    // 卡片修改截止时间
    override fun sendCardRange(
        kanbanId: String,
        cardId: String,
        startTime: Long,
        endTime: Long,
        cardName: String
    ) {
        // The message always carries both times as given; only the statistics branch below looks
        // at their values.
        val dto = KBCardDeadlineUpdateMO(kanbanId, cardId, startTime, endTime, cardName)
        messageConverterService.convertBody(
            CMD_KB_CARD_DEADLINE_UPDATE, kanbanId.kanbanService(),
            dto
        )
        // A time counts as set only when it is greater than zero, so 0 and negative values both
        // mean unset.
        if (endTime > 0) {
            // With endTime 1700 and startTime 1000 the range branch runs; with endTime 1700 and
            // startTime 0 the deadline is recorded as set.
            if (startTime > 0) {
                boardStatisticsService.cardDeadlineAction(kanbanId, cardId)
            } else {
                boardStatisticsService.cardDeadline(kanbanId, cardId, true)
            }
        } else {
            // endTime 0 records the deadline as removed, whatever startTime holds.
            boardStatisticsService.cardDeadline(kanbanId, cardId, false)
        }
    }

    // 卡片关联
    override fun sendCardReassignTimed(
        kanbanId: String,
        cardId: String,
        relationId: String,
        relationType: String,
        relationTitle: String?,
        gmtDeadline: Long
    ) {
        // A null relationTitle is sent as an empty string, so the message never carries a null
        // title. gmtDeadline is passed through unchanged.
        val dto = CardRelationMO(
            kanbanId, cardId, relationId, relationType, relationTitle
                ?: "", gmtDeadline
        )
        messageConverterService.convertBody(
            CMD_KB_CARD_RELATION, kanbanId.kanbanService(),
            dto
        )
    }

    // 删除关联
    override fun sendCardDeleteAt(
        kanbanId: String,
        cardId: String,
        relationId: String,
        relationType: String,
        relationTitle: String?
    ) {
        // Applies the same null-to-empty title rule as the relation message above. No statistics
        // are recorded when a relation is removed.
        val dto = CardRemoveRelationMO(
            kanbanId, cardId, relationId, relationType, relationTitle
                ?: ""
        )
        messageConverterService.convertBody(
            CMD_KB_CARD_REMOVE_RELATION, kanbanId.kanbanService(),
            dto
        )
    }

    // 卡片修改存档状态
    override fun sendCardToggle(
        kanbanId: String,
        cardId: String,
        archived: Boolean,
        cardName: String
    ) {
        // The archived flag and the card name go in the message; the statistics call below
        // receives only the ids, not the flag.
        val dto = KBCardArchivedUpdateMO(kanbanId, cardId, archived, cardName)
        messageConverterService.convertBody(
            CMD_KB_CARD_ARCHIVED_UPDATE, kanbanId.kanbanService(),
            dto
        )
        boardStatisticsService.cardActionSeventh(kanbanId, cardId)
    }

    // 删除标签
    override fun sendCardEditAt(
        boardId: String,
        cardId: String,
        cardName: String,
        labelId: String,
        labelName: String
    ) {
        // Takes boardId rather than kanbanId, but the value is used the same way: it addresses the
        // board message and keys the statistics.
        val dto = KBCardLabelDeleteMO(boardId, cardId, cardName, labelId, labelName)
        messageConverterService.convertBody(
            CMD_KB_CARD_LABEL_DELETE, boardId.kanbanService(),
            dto
        )
        boardStatisticsService.removeLabelFromCard(boardId, cardId)
    }

    // 新增标签
    override fun sendCardText(
        boardId: String,
        cardId: String,
        cardName: String,
        labelId: String,
        labelName: String
    ) {
        // Mirrors the label removal above with the add command and the add statistics call.
        val dto = KBCardLabelAddMO(boardId, cardId, cardName, labelId, labelName)
        messageConverterService.convertBody(
            CMD_KB_CARD_LABEL_ADD, boardId.kanbanService(),
            dto
        )
        boardStatisticsService.addLabelToCard(boardId, cardId)
    }

    // 新增成员
    override fun sendCardFieldUpdate(
        boardId: String,
        cardId: String,
        cardName: String,
        accountId: String
    ) {
        // Identifies the member by accountId alone; the card name is included for receivers.
        val dto = KBCardMemberAddMO(boardId, cardId, cardName, accountId)
        messageConverterService.convertBody(
            CMD_KB_CARD_MEMBER_ADD, boardId.kanbanService(),
            dto
        )
        boardStatisticsService.addMemberToCard(boardId, cardId)
    }

    // 删除成员
    override fun sendCardMemberDelete(boardId: String, cardId: String, cardName: String, accountId: String) {
        // Mirrors the member add with the delete command and the remove statistics call.
        val dto = KBCardMemberDeleteMO(boardId, cardId, cardName, accountId)
        messageConverterService.convertBody(
            CMD_KB_CARD_MEMBER_DELETE, boardId.kanbanService(),
            dto
        )
        boardStatisticsService.removeMemberFromCard(boardId, cardId)
    }

    // 修改封面,附件id为空表示移除封面
    override fun sendCardMoveFlag(
        kanbanId: String,
        cardId: String,
        attachmentId: String,
        coverCollect: Boolean
    ) {
        // The message always wraps attachmentId in a Cover, even when it is empty, so an empty id
        // is sent as a cover with no attachment.
        val dto = KBCardCoverUpdateMO(kanbanId, cardId, Cover(attachmentId))
        messageConverterService.convertBody(
            CMD_KB_CARD_COVER_UPDATE, kanbanId.kanbanService(),
            dto
        )
        // An empty attachmentId takes the removal branch; coverCollect is only read when a cover
        // is set and is ignored on removal.
        if (attachmentId.isNotEmpty()) {
            boardStatisticsService.setCover(kanbanId, cardId, coverCollect)
        } else {
            boardStatisticsService.removeCoverByHand(kanbanId, cardId)
        }
    }

    // 新增附件
    override fun sendCardAttachment(
        kanbanId: String,
        cardId: String,
        cardName: String,
        attachment: Attachment
    ) {
        // The whole Attachment object goes into the message; only some of its fields are used for
        // statistics below.
        val dto = KBCardAttachmentAddMO(kanbanId, cardId, cardName, attachment)
        messageConverterService.convertBody(
            CMD_KB_CARD_ATTACHMENT_ADD, kanbanId.kanbanService(),
            dto
        )

        // Two separate statistics calls follow; this one gets the declared type and the byte
        // length formatted by FileUtils from its string form.
        boardStatisticsService.cardAttachmentCount(
            kanbanId,
            cardId,
            attachment.type,
            FileUtils.formatFileSize(attachment.length.toString())
        )
        // 取文件名中点号之后的部分作为类型,没有点号时使用附件类型
        val gt = attachment.name.lastIndexOf(".").takeIf {
            it != -1
        }?.let {
            // Takes everything after the last dot, so "a.tar.gz" gives "gz" and "report."
            // gives an empty string. A name with no dot, such as "README", falls back to
            // attachment.type.
            attachment.name.substring(it + 1)
        } ?: attachment.type
        // Receives the extension taken from the name, or the declared type when the name has no
        // dot.
        boardStatisticsService.addAttachments(kanbanId, cardId, gt)
    }

    // 删除附件
    override fun sendCardReassign(
        kanbanId: String,
        cardId: String,
        cardName: String,
        attachmentId: String,
        attachmentName: String
    ) {
        // The attachment name is sent along with its id.
        val dto = KBCardAttachmentDeleteMO(kanbanId, cardId, cardName, attachmentId, attachmentName)
        messageConverterService.convertBody(
            CMD_KB_CARD_ATTACHMENT_DELETE, kanbanId.kanbanService(),
            dto
        )
        // Looks the statistics service up through ServiceRouter on every call instead of using the
        // cached boardStatisticsService, using the same token; this still requires init(token) to
        // have run.
        ServiceRouter.getService(
            serviceToken,
            BoardStatisticsService::class.java
        ).cardActionAlt(kanbanId, cardId)
    }

    // 关注卡片
    override fun sendCardArchive(kanbanId: String, cardId: String, watch: Boolean) {
        // The watch flag is sent unchanged as a Boolean; no statistics are recorded.
        val dto = UserCardWatchUpdateMO(kanbanId, cardId, watch)
        // Addressed to a user target built from serviceToken rather than to the board, even though
        // the message carries the board and card ids.
        messageConverterService.convertBody(
            CMD_USER_CARD_WATCH_UPDATE, serviceToken.userService(),
            dto
        )
    }

    // 卡片修改完成状态
    override fun sendCardStatusUpdate(kanbanId: String, cardId: String, done: Boolean, cardName: String) {
        // done becomes 1 or 0 in the message, the same encoding as the checklist status.
        val dto = KBCardStatusUpdateMO(kanbanId, cardId, if (done) 1 else 0, cardName)
        messageConverterService.convertBody(
            CMD_KB_CARD_STATUS_UPDATE, kanbanId.kanbanService(),
            dto
        )
        boardStatisticsService.markCard(kanbanId, cardId, done)
    }

    // 删除卡片
    override fun sendCardDelete(kanbanId: String, cardId: String, name: String) {
        // Sends only the delete message; no statistics call follows for card deletion.
        val dto = KBCardDeleteMO(kanbanId, cardId, name)
        messageConverterService.convertBody(
            CMD_KB_CARD_DELETE, kanbanId.kanbanService(),
            dto
        )
    }
}
