/*
 * Turns board, aisle, card, label, member and user-level board actions into outgoing messages.
 * Each send method builds one message object and hands it to the converter service with its
 * command constant and a target. That target comes from kanbanService(boardId) for board-scoped
 * actions, or from userService(serviceToken) for user-level ones. Many methods then report the
 * action to the board statistics service. Both services are looked up lazily through ServiceRouter
 * using the token that init(Token) stores, so init(Token) must run before the first send.
 */
package cn.zenranix.socket.service.impl

import android.content.Context

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.zenranix.socket.sdk.BoardSendMessageService
import cn.zenranix.socket.sdk.MessageConverterService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import im.valmeno.xrb.http.kanban.model.Theme
import im.valmeno.xrb.msg.kanbanService
import im.valmeno.xrb.msg.userService
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DESC_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_RECENT_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_RESTORE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_SHARE_ENABLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_TRASH_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.KBAisleArchivedUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBAislePositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAislePositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardPositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanArchivedUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KanbanDescUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelCreateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberAddMO
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KanbanNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanRestoreMO
import im.valmeno.xrb.msg.mo.kanban.KanbanShareEnableUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanThemeUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanTrashDeleteMO
import im.valmeno.xrb.msg.mo.kanban.UserRecentKanbanUpdateMO
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_MOVE_KANBAN
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_USER_KANBAN_STAR_UPDATE
import im.valmeno.xrb.msg.mo.user.GroupMoveKanbanMO
import im.valmeno.xrb.msg.mo.user.GroupPositionUpdateMO
import im.valmeno.xrb.msg.mo.user.UserKanbanStarUpdateMO

/**
 * Registered with ARouter under this path. An instance can send only after init(Token) has stored
 * a token, because every send method reaches a lazily built service that reads it.
 */
@Route(path = "/msg_service/send/board/index")
class BoardSendMessageServiceImpl : BoardSendMessageService {

    /**
     * service token 字符串
     */
    private lateinit var serviceToken: String

    // The first argument of convertBody is the numeric message type code.
    private val converterService: MessageConverterService by lazy { ServiceRouter.getService(serviceToken, MessageConverterService::class.java) }
    /**
     * Resolved on first use, like converterService. Calling init(Token) again with another token
     * does not replace either cached service, because a lazy value is computed only once.
     */
    private val boardStatisticsService: BoardStatisticsService by lazy { ServiceRouter.getService(serviceToken, BoardStatisticsService::class.java) }

    /**
     * Stores the string form of the token. If a send method runs before this, the lazy getters
     * read an unset lateinit field and throw UninitializedPropertyAccessException.
     */
    override fun init(token: Token) {
        serviceToken = token.toStringToken()
    }

    /**
     * Does nothing; all setup happens in init(Token).
     */
    override fun init(context: Context) {
    }

    /**
     * Board rename: the message carries both the new and the original name. Statistics are
     * recorded only after convertBody returns, so an exception there skips kanbanAction; the same
     * holds for every method below.
     */
    override fun sendBoardFieldValue(boardId: String, newName: String, originName: String) {
        converterService.convertBody(CMD_KANBAN_NAME_UPDATE, kanbanService(boardId), KanbanNameUpdateMO(boardId, newName, originName))
        boardStatisticsService.kanbanAction(boardId)
    }

    /**
     * Sends an aisle-delete message that includes the aisle name, with no statistics call.
     */
    override fun sendBoardRemove(boardId: String, aisleId: String, name: String) {
        converterService.convertBody(CMD_KB_AISLE_DELETE, kanbanService(boardId), KBAisleDeleteMO(boardId, aisleId, name))
    }

    /**
     * Moves a card within one aisle; sorted is passed through unchanged as the new order value,
     * and statistics are keyed by the card id.
     */
    override fun sendBoardTime(boardId: String, aisleId: String, cardId: String, sorted: Long) {
        converterService.convertBody(CMD_KB_CARD_POSITION_UPDATE, kanbanService(boardId), KBCardPositionUpdateMO(boardId, aisleId, cardId, sorted))
        boardStatisticsService.cardAction(boardId, cardId)
    }

    /**
     * Despite the method name, the message sent is the member-add command. It then records a menu
     * action and a click carrying its fixed entrance label.
     */
    override fun sendBoardKick(boardId: String, accountId: String) {
        converterService.convertBody(CMD_KANBAN_MEMBER_ADD, kanbanService(boardId), KanbanMemberAddMO(boardId, accountId))
        boardStatisticsService.kanbanMenuAction(boardId)
        boardStatisticsService.clickEntrance(boardId, "添加成员")
    }

    /**
     * Label update: originValue widens from Int to Long, so 5 becomes 5L. The MO takes the
     * nullable string before the number, the reverse of this parameter list.
     */
    override fun sendBoardIndexed(boardId: String, labelId: String, originValue: Int, originValueStr: String?) {
        converterService.convertBody(CMD_KANBAN_LABEL_UPDATE, kanbanService(boardId), KanbanLabelUpdateMO(boardId, labelId, originValueStr, originValue.toLong()))
        boardStatisticsService.reportTab(boardId)
    }

    /**
     * Aisle rename; the statistics receive the new name, not oldName.
     */
    override fun sendBoardRename(boardId: String, aisleId: String, name: String, oldName: String) {
        converterService.convertBody(CMD_KB_AISLE_NAME_UPDATE, kanbanService(boardId), KBAisleNameUpdateMO(boardId, aisleId, name, oldName))
        boardStatisticsService.renameAisle(boardId, name)
    }

    /**
     * Uses the same member-delete message (2004) as sendBoardSort; the only differences are the
     * true flag passed to the statistics and the missing tracked action.
     */
    override fun sendBoardJoin(boardId: String, accountId: String) {
        converterService.convertBody(CMD_KANBAN_MEMBER_DELETE, kanbanService(boardId), KanbanMemberDeleteMO(boardId, accountId))
        boardStatisticsService.kanbanCardCountToggle(true, boardId)
    }

    /**
     * fromAisleName comes first in the parameters but sixth in the MO, where toAisleId, cardId and
     * heightStr lead. Keep this mapping in step with the constructor when either one changes.
     */
    override fun sendBoardFullUpdate(boardId: String, fromAisleName: String, toAisleId: String, toAisleName: String, cardId: String, cardName: String, heightStr: Long) {
        converterService.convertBody(CMD_KB_CARD_AISLE_POSITION_UPDATE, kanbanService(boardId), KBCardAislePositionUpdateMO(boardId, toAisleId, cardId, heightStr, cardName, fromAisleName, toAisleName))
        boardStatisticsService.cardAction(boardId, cardId)
    }

    override fun sendBoardStatus(boardId: String, heightStr: Boolean) {
        // User-level message: the target comes from userService(serviceToken) rather than from the
        // board id.
        converterService.convertBody(CMD_USER_KANBAN_STAR_UPDATE, userService(serviceToken), UserKanbanStarUpdateMO(boardId, heightStr))
        // Only starring (true) is tracked; unstarring sends the message but records nothing. This
        // lookup goes through ServiceRouter on each call instead of using the cached
        // boardStatisticsService.
        if (heightStr) {
            ServiceRouter.getService(serviceToken, BoardStatisticsService::class.java).clickEntrance(boardId, "把看板标星")
        }
    }

    override fun sendBoardDeadline(groupId: String, heightStr: Long) {
        // Group position update, also user-level. groupId is the only identifier, and no
        // statistics follow.
        converterService.convertBody(CMD_GROUP_POSITION_UPDATE, userService(serviceToken), GroupPositionUpdateMO(groupId, heightStr))
    }

    override fun sendBoardChange(boardId: String, aisleId: String, aisleName: String, offlineId: String, name: String, originValue: Long) {
        // Card creation: the MO puts offlineId before aisleId, unlike the parameters. The
        // statistics key the card by offlineId, since no other card id is passed here.
        converterService.convertBody(CMD_KB_CARD_CREATE, kanbanService(boardId), KBCardCreateMO(boardId, offlineId, aisleId, name, aisleName, originValue))
        boardStatisticsService.cardNameInput(boardId, offlineId, name)
        boardStatisticsService.clickEntrance(boardId, "添加卡片")
    }

    override fun sendBoardJoinFlag(boardId: String, originValue: Boolean) {
        // originValue serves both as the archived flag in the message and as the toggle value
        // given to statistics.
        converterService.convertBody(CMD_KANBAN_ARCHIVED_UPDATE, kanbanService(boardId), KanbanArchivedUpdateMO(boardId, originValue))
        boardStatisticsService.kanbanToggle(originValue, boardId)
    }

    override fun sendBoardVisibility(boardId: String, heightStr: Boolean) {
        // The share-enable flag goes out unchanged, with no statistics.
        converterService.convertBody(CMD_KANBAN_SHARE_ENABLE_UPDATE, kanbanService(boardId), KanbanShareEnableUpdateMO(boardId, heightStr))
    }

    override fun sendBoardMoved(boardId: String, aisleId: String, aisleName: String, sorted: Long) {
        converterService.convertBody(CMD_KB_AISLE_POSITION_UPDATE, kanbanService(boardId), KBAislePositionUpdateMO(boardId, aisleId, aisleName, sorted))
        boardStatisticsService.aisleAction(boardId, aisleId)
    }

    override fun sendBoardTimestamp(kanbanId: String, originValue: Long) {
        // Logged at error level on every call, before the message is built.
        QtLog.logError("updadeRecentKanban to server")
        // The Long is sent as its decimal string, so 42 becomes "42". The target is user-level
        // even though the message concerns one kanban.
        converterService.convertBody(CMD_KANBAN_RECENT_UPDATE, userService(serviceToken), UserRecentKanbanUpdateMO(kanbanId, originValue.toString()))
    }

    override fun sendBoardCount(boardId: String, labelId: String, originValueStr: Int, originValue: String?) {
        // Label creation: the Int is widened to Long and placed before the nullable string in the
        // MO, the opposite of sendBoardIndexed's order.
        converterService.convertBody(CMD_KANBAN_LABEL_CREATE, kanbanService(boardId), KanbanLabelCreateMO(boardId, labelId, originValueStr.toLong(), originValue))
        boardStatisticsService.countKanbanLabels(boardId)
    }

    override fun sendBoardYield(boardId: String, boardName: String) {
        // Board delete records kanbanOperation, whereas sendBoardLeave, which sends the
        // trash-delete command, records nothing.
        converterService.convertBody(CMD_KANBAN_DELETE, kanbanService(boardId), KanbanDeleteMO(boardId, boardName))
        boardStatisticsService.kanbanOperation(boardId)
    }

    override fun sendBoardMemberChange(height: String?, heightStr: String?, kanbanId: String) {
        // Both nullable strings pass through unchanged, in the same order, into GroupMoveKanbanMO,
        // followed by kanbanId.
        converterService.convertBody(CMD_GROUP_MOVE_KANBAN, userService(serviceToken), GroupMoveKanbanMO(height, heightStr, kanbanId))
    }

    override fun sendBoardLeave(boardId: String, boardName: String) {
        // Trash delete carries the board id and name, with no statistics call.
        converterService.convertBody(CMD_KANBAN_TRASH_DELETE, kanbanService(boardId), KanbanTrashDeleteMO(boardId, boardName))
    }

    override fun sendBoardDesc(boardId: String, contentText: String) {
        // The description text is forwarded as given, with no statistics call.
        converterService.convertBody(CMD_KANBAN_DESC_UPDATE, kanbanService(boardId), KanbanDescUpdateMO(boardId, contentText))
    }

    /**
     * Same 2004 message as sendBoardJoin, but the statistics get false and a tracked action is
     * recorded.
     */
    override fun sendBoardSort(boardId: String, accountId: String) {
        converterService.convertBody(CMD_KANBAN_MEMBER_DELETE, kanbanService(boardId), KanbanMemberDeleteMO(boardId, accountId))
        boardStatisticsService.kanbanCardCountToggle(false, boardId)
        boardStatisticsService.clickEntrance(boardId, "删除成员")
    }

    override fun sendBoardOrder(boardId: String, height: Int) {
        // The Int becomes a Theme wrapping its Long value, so 3 becomes Theme(3L).
        converterService.convertBody(CMD_KANBAN_THEME_UPDATE, kanbanService(boardId), KanbanThemeUpdateMO(boardId, Theme(height.toLong())))
        boardStatisticsService.operateKanban(boardId)
    }

    override fun sendBoardInfo(boardId: String, boardName: String) {
        // Restore carries only the id and name, with no statistics.
        converterService.convertBody(CMD_KANBAN_RESTORE, kanbanService(boardId), KanbanRestoreMO(boardId, boardName))
    }

    override fun sendBoardHeader(boardId: String, labelId: String, originValueStr: String?) {
        // Label delete passes the nullable string unchanged and records no statistics, unlike
        // label creation and update.
        converterService.convertBody(CMD_KANBAN_LABEL_DELETE, kanbanService(boardId), KanbanLabelDeleteMO(boardId, labelId, originValueStr))
    }

    override fun sendBoardUpdatedAt(boardId: String, offlineId: String, name: String, height: Long) {
        // Aisle creation is keyed by offlineId. The statistics first get the aisle name, then a
        // click carrying the fixed entrance label.
        converterService.convertBody(CMD_KB_AISLE_CREATE, kanbanService(boardId), KBAisleCreateMO(boardId, offlineId, name, height))
        boardStatisticsService.addAisle(boardId, name)
        boardStatisticsService.clickEntrance(boardId, "添加列表")
    }

    override fun sendBoardFlag(boardId: String, aisleId: String, name: String, sorted: Boolean) {
        // sorted acts as the archived flag here and is forwarded to both the message and
        // aisleToggle.
        converterService.convertBody(CMD_KB_AISLE_ARCHIVED_UPDATE, kanbanService(boardId), KBAisleArchivedUpdateMO(boardId, aisleId, name, sorted))
        boardStatisticsService.aisleToggle(boardId, aisleId, sorted)
    }
}
