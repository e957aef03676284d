package cn.valmeno.xrb.board.service.impl

import android.content.Context

import cn.valmeno.xrb.board.sdk.KanbanConverterService
import cn.valmeno.xrb.board.service.converter.ActivityConverter
import cn.valmeno.xrb.board.service.converter.AisleConverter
import cn.valmeno.xrb.board.service.converter.BoardConverter
import cn.valmeno.xrb.board.service.converter.CardConverter
import cn.valmeno.xrb.board.service.converter.KanbanGroupConverter
import cn.valmeno.xrb.board.service.converter.KanbanTodoConverter
import cn.valmeno.xrb.board.service.converter.UserKanbanConverter

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.CMD_GROUP_KANBAN_MOVE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_BLOCKADE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DESC_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_PROTECTION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_RESTORE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_SHARE_ENABLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_SYNC
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_TRASH_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_ACTIVITY_CARD_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_ACTIVITY_KANBAN_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COMMENT_COUNT_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DEADLINE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DESC_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMIND_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMOVE_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REPEAT_METHOD_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_SYNC
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_STAR_KANBAN_MOVE_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_CREATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_DELETE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_MOVE_KANBAN
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_RENAME
import im.valmeno.xrb.msg.mo.user.CMD_USER_CARD_WATCH_UPDATE

/**
 * ARouter resolves this KanbanConverterService implementation by this path. The instance needs
 * init(token) before registerConverter(), because registration creates the converters and every
 * converter constructor reads serviceToken.
 */
@Route(path = "/board_service/converter/service/index")
class KanbanConverterServiceImpl : KanbanConverterService {

    /**
     * Only init(token) assigns this. Reading it before then throws
     * UninitializedPropertyAccessException, and that is what happens if any converter below is
     * touched first.
     */
    private lateinit var serviceToken: String
    /**
     * Each converter is created on first access with the serviceToken value at that moment, and it
     * is kept for the life of this instance. A later init(token) with a different token clears
     * converterMap, but these objects keep the token they were built with. Rebuilt dispatchers and
     * handlers wrap the same converter objects.
     */
    private val boardConverter by lazy { BoardConverter(serviceToken) }
    private val aisleConverter by lazy { AisleConverter(serviceToken) }
    private val cardConverter by lazy { CardConverter(serviceToken) }
    private val activityConverter by lazy { ActivityConverter(serviceToken) }
    private val todoConverter by lazy { KanbanTodoConverter(serviceToken) }
    private val groupConverter by lazy { KanbanGroupConverter(serviceToken) }
    private val userKanbanConverter by lazy { UserKanbanConverter(serviceToken) }
    /**
     * Keys are notify command codes. Values are dispatcher objects used directly as (String,
     * AbstractBody) -> Boolean functions. This same mutable map is what registerConverter()
     * returns, so a caller holding it sees the clear() done by init(token).
     */
    private val converterMap = mutableMapOf<Int, (String, AbstractBody) -> Boolean>()

    // Registers a converter for a notify code only if none is registered yet.
    private fun registerIfAbsent(code: Int, converter: (String, AbstractBody) -> Boolean) {
        // The first registration for a code wins. If a board call and a card call both used code
        // 7, the board dispatcher stays and the card one is dropped. Kotlin evaluates the
        // arguments before this check, so a skipped registration still builds its dispatcher and
        // handler, and it still forces the lazy converter to be created.
        if (converterMap[code] == null) {
            converterMap[code] = converter
        }
    }

    /**
     * Makes 18 registrations that all share one boardConverter. The first argument evaluated here
     * forces BoardConverter construction. If serviceToken is unset, that throws before any entry
     * reaches converterMap.
     */
    private fun registerBoardConverter() {
        registerIfAbsent(
            CMD_KANBAN_DESC_UPDATE,
            BoardDescUpdateDispatcher(
                BoardDescUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_NAME_UPDATE, BoardNameUpdateDispatcher(
                BoardNameUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_THEME_UPDATE, BoardThemeUpdateDispatcher(
                BoardThemeUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_ARCHIVED_UPDATE, BoardArchivedUpdateDispatcher(
                BoardArchivedUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_DELETE, BoardDeleteDispatcher(
                BoardDeleteHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_MEMBER_DELETE, BoardMemberDeleteDispatcher(
                BoardMemberDeleteHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_MEMBER_ADD, BoardMemberAddDispatcher(
                BoardMemberAddHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_LABEL_CREATE, BoardLabelCreateDispatcher(
                BoardLabelCreateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_LABEL_DELETE, BoardLabelDeleteDispatcher(
                BoardLabelDeleteHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_LABEL_UPDATE, BoardLabelUpdateDispatcher(
                BoardLabelUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_SHARE_ENABLE_UPDATE, BoardShareEnableUpdateDispatcher(
                BoardShareEnableUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_BLOCKADE, BoardBlockadeDispatcher(
                BoardBlockadeHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_SYNC, BoardSyncDispatcher(
                BoardSyncHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_CREATE, BoardCreateDispatcher(
                BoardCreateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KANBAN_MEMBER_ROLE_UPDATE, BoardMemberRoleUpdateDispatcher(
                BoardMemberRoleUpdateHandler(
                    boardConverter
                )
            )
        )

        // Trash delete and restore are registered as board codes, so board removal and recovery
        // both go through boardConverter rather than a separate converter.
        registerIfAbsent(
            CMD_KANBAN_TRASH_DELETE, BoardTrashDeleteDispatcher(
                BoardTrashDeleteHandler(boardConverter)
            )
        )

        registerIfAbsent(
            CMD_KANBAN_RESTORE, BoardRestoreDispatcher(
                BoardRestoreHandler(boardConverter)
            )
        )

        registerIfAbsent(
            CMD_KANBAN_PROTECTION_UPDATE, BoardProtectionUpdateDispatcher(
                BoardProtectionUpdateHandler(
                    boardConverter
                )
            )
        )
    }

    /**
     * Makes five aisle registrations, all wrapping the single lazily created aisleConverter.
     */
    private fun registerAisleConverter() {
        registerIfAbsent(
            CMD_KB_AISLE_CREATE, AisleCreateDispatcher(
                AisleCreateHandler(
                    aisleConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_AISLE_NAME_UPDATE, AisleNameUpdateDispatcher(
                AisleNameUpdateHandler(
                    aisleConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_AISLE_ARCHIVED_UPDATE, AisleArchivedUpdateDispatcher(
                AisleArchivedUpdateHandler(
                    aisleConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_AISLE_POSITION_UPDATE, AislePositionUpdateDispatcher(
                AislePositionUpdateHandler(
                    aisleConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_AISLE_DELETE, AisleDeleteDispatcher(
                AisleDeleteHandler(
                    aisleConverter
                )
            )
        )
    }

    /**
     * Makes 24 registrations that all share cardConverter. One of them uses a code from the user
     * message package rather than the kanban package.
     */
    private fun registerCardConverter() {
        registerIfAbsent(
            CMD_KB_CARD_CREATE, CardCreateDispatcher(
                CardCreateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_NAME_UPDATE, CardNameUpdateDispatcher(
                CardNameUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_DESC_UPDATE, CardDescUpdateDispatcher(
                CardDescUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_STATUS_UPDATE, CardStatusUpdateDispatcher(
                CardStatusUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_DEADLINE_UPDATE, CardDeadlineUpdateDispatcher(
                CardDeadlineUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_REMIND_UPDATE, CardRemindUpdateDispatcher(
                CardRemindUpdateHandler(cardConverter)
            )
        )

        // This watch code is imported from the user message package, but it is routed to
        // cardConverter, so a watch change is dispatched as a card change.
        registerIfAbsent(
            CMD_USER_CARD_WATCH_UPDATE, CardWatchUpdateDispatcher(
                CardWatchUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_ARCHIVED_UPDATE, CardArchivedUpdateDispatcher(
                CardArchivedUpdateHandler(cardConverter)
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_POSITION_UPDATE, CardPositionUpdateDispatcher(
                CardPositionUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_AISLE_POSITION_UPDATE, CardAislePositionUpdateDispatcher(
                CardAislePositionUpdateHandler(cardConverter)
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_MEMBER_ADD, CardMemberAddDispatcher(
                CardMemberAddHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_MEMBER_DELETE, CardMemberDeleteDispatcher(
                CardMemberDeleteHandler(cardConverter)
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_LABEL_ADD, CardLabelAddDispatcher(
                CardLabelAddHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_LABEL_DELETE, CardLabelDeleteDispatcher(
                CardLabelDeleteHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_ATTACHMENT_ADD, CardAttachmentAddDispatcher(
                CardAttachmentAddHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_ATTACHMENT_DELETE, CardAttachmentDeleteDispatcher(
                CardAttachmentDeleteHandler(cardConverter)
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_DELETE, CardDeleteDispatcher(
                CardDeleteHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_COVER_UPDATE, CardCoverUpdateDispatcher(
                CardCoverUpdateHandler(cardConverter)
            )
        )

        // Attachment renames and comment-count changes are handled here as card-level codes, next
        // to attachment add and delete.
        registerIfAbsent(
            CMD_KB_CARD_ATTACHMENT_NAME_UPDATE,
            CardAttachmentNameUpdateDispatcher(CardAttachmentNameUpdateHandler(cardConverter))
        )

        registerIfAbsent(
            CMD_KB_CARD_COMMENT_COUNT_UPDATE,
            CardCommentCountUpdateDispatcher(CardCommentCountUpdateHandler(cardConverter))
        )

        registerIfAbsent(
            CMD_KB_CARD_SYNC, CardSyncDispatcher(
                CardSyncHandler(
                    cardConverter
                )
            )
        )

        // The repeat-method code is paired with CardReplayUpdateDispatcher and
        // CardReplayUpdateHandler. Searching for "Repeat" among the handler names will not find
        // where this code is handled.
        registerIfAbsent(
            CMD_KB_CARD_REPEAT_METHOD_UPDATE, CardReplayUpdateDispatcher(
                CardReplayUpdateHandler(cardConverter)
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_RELATION, CardRelationDispatcher(
                CardRelationHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            CMD_KB_CARD_REMOVE_RELATION,
            CardRemoveRelationDispatcher(CardRemoveRelationHandler(cardConverter))
        )
    }

    /**
     * The five group codes here come from the user message package and go to groupConverter. The
     * similarly named CMD_GROUP_KANBAN_MOVE_UPDATE from the kanban package is registered in
     * registerUserKanbanConverter instead.
     */
    private fun registerKanbanGroupConverter() {
        registerIfAbsent(
            CMD_GROUP_CREATE, GroupCreateDispatcher(
                GroupCreateHandler(
                    groupConverter
                )
            )
        )

        registerIfAbsent(
            CMD_GROUP_DELETE, GroupDeleteDispatcher(
                GroupDeleteHandler(
                    groupConverter
                )
            )
        )

        registerIfAbsent(
            CMD_GROUP_RENAME, GroupRenameDispatcher(
                GroupRenameHandler(
                    groupConverter
                )
            )
        )

        registerIfAbsent(
            CMD_GROUP_MOVE_KANBAN, GroupMoveKanbanDispatcher(
                GroupMoveKanbanHandler(groupConverter)
            )
        )

        registerIfAbsent(
            CMD_GROUP_POSITION_UPDATE, GroupPositionUpdateDispatcher(
                GroupPositionUpdateHandler(groupConverter)
            )
        )
    }

    private fun registerTodoConverter() {
        registerIfAbsent(
            CMD_KB_TODO_CREATE, TodoCreateDispatcher(
                TodoCreateHandler(todoConverter)
            )
        )

        registerIfAbsent(
            CMD_KB_TODO_NAME_UPDATE, TodoNameUpdateDispatcher(
                TodoNameUpdateHandler(todoConverter)
            )
        )

        registerIfAbsent(
            CMD_KB_TODO_POSITION_UPDATE, TodoPositionUpdateDispatcher(
                TodoPositionUpdateHandler(todoConverter)
            )
        )

        registerIfAbsent(
            CMD_KB_TODO_DELETE, TodoDeleteDispatcher(
                TodoDeleteHandler(todoConverter)
            )
        )
        registerIfAbsent(
            CMD_KB_CHECK_CREATE, TodoCheckCreateDispatcher(
                TodoCheckCreateHandler(
                    todoConverter
                )
            )
        )
        registerIfAbsent(
            CMD_KB_CHECK_NAME_UPDATE, TodoCheckNameUpdateDispatcher(
                TodoCheckNameUpdateHandler(todoConverter)
            )
        )
        registerIfAbsent(
            CMD_KB_CHECK_STATUS_UPDATE, TodoCheckStatusUpdateDispatcher(
                TodoCheckStatusUpdateHandler(todoConverter)
            )
        )
        registerIfAbsent(
            CMD_KB_CHECK_POSITION_UPDATE, TodoCheckPositionUpdateDispatcher(
                TodoCheckPositionUpdateHandler(todoConverter)
            )
        )
        registerIfAbsent(
            CMD_KB_CHECK_DELETE, TodoCheckDeleteDispatcher(
                TodoCheckDeleteHandler(
                    todoConverter
                )
            )
        )

    }

    /**
     * Makes two activity registrations, one for board-level activity and one for card-level
     * activity, both through activityConverter.
     */
    private fun registerActivityConverter() {
        registerIfAbsent(
            CMD_KB_ACTIVITY_KANBAN_CREATE, ActivityKanbanCreateDispatcher(
                ActivityKanbanCreateHandler(activityConverter)
            )
        )
        registerIfAbsent(
            CMD_KB_ACTIVITY_CARD_CREATE, ActivityCardCreateDispatcher(
                ActivityCardCreateHandler(
                    activityConverter
                )
            )
        )
    }

    /**
     * Board moves among starred boards and among a user's groups go to userKanbanConverter, not to
     * boardConverter or groupConverter.
     */
    private fun registerUserKanbanConverter() {
        registerIfAbsent(
            CMD_STAR_KANBAN_MOVE_UPDATE, UserStarKanbanMoveDispatcher(
                UserStarKanbanMoveHandler(userKanbanConverter)
            )
        )

        // This code's name mentions groups, yet it is handled by UserKanbanConverter via the user
        // group-move dispatcher, not by groupConverter.
        registerIfAbsent(
            CMD_GROUP_KANBAN_MOVE_UPDATE, UserGroupKanbanMoveDispatcher(
                UserGroupKanbanMoveHandler(userKanbanConverter)
            )
        )
    }

    override fun init(context: Context) {

    }

    /**
     * This setup path is the one that matters. It must run before registerConverter(), and it can
     * be run again to force a rebuild of the table.
     */
    override fun init(token: Token) {
        // The string form is stored once here and passed to every converter constructed
        // afterwards. Converters that already exist keep whatever token they were built with.
        serviceToken = token.toStringToken()
        // Emptying the map makes the next registerConverter() register everything again with new
        // dispatcher and handler objects. The lazy converter fields are not reset.
        converterMap.clear()
    }

    override fun registerConverter(): Map<Int, (String, AbstractBody) -> Boolean> {
        // The map is treated as complete whenever it is non-empty. If a first call ran before
        // init(token), the exception from the first boardConverter access leaves the map empty, so
        // a retry after init(token) performs the full registration.
        if (converterMap.isNotEmpty()) return converterMap

        registerBoardConverter()
        registerAisleConverter()
        registerCardConverter()
        registerTodoConverter()
        registerActivityConverter()
        registerKanbanGroupConverter()
        registerUserKanbanConverter()

        // Returns the live mutable map typed as a read-only Map. Each call after a fill returns
        // this same object, not a copy.
        return converterMap
    }
}
