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

/**
 * ARouter resolves this service by the path string, so callers that look it up by path stop
 * finding it if the path changes.
 */
@Route(path = "/board_service/converter/service/index")
class KanbanConverterServiceImpl : KanbanConverterService {

    /**
     * Set only by init(token). Reading it earlier throws UninitializedPropertyAccessException, and
     * every converter below reads it when first touched.
     */
    private lateinit var serviceToken: String
    /**
     * Each converter is built on first access with the token held at that moment, and then kept
     * for the life of this instance. A later init(token) clears the map but does not rebuild a
     * converter already created, so re-registered handlers get that same converter.
     */
    private val boardConverter by lazy { BoardConverter(serviceToken) }
    private val aisleConverter by lazy { AisleConverter(serviceToken) }
    private val cardConverter by lazy { CardConverter(serviceToken) }
    private val activityConverter by lazy { ActivityConverter(serviceToken) }
    private val todoConverter by lazy { KanbanTodoConverter(serviceToken) }
    private val groupConverter by lazy { KanbanGroupConverter(serviceToken) }
    private val userKanbanConverter by lazy { UserKanbanConverter(serviceToken) }
    /**
     * Maps a notify code to the handler for that code. registerConverter() returns this same
     * mutable instance, so callers holding it see it emptied by init(token) and refilled by the
     * next registerConverter().
     */
    private val converterMap = mutableMapOf<Int, (String, AbstractBody) -> Boolean>()

    // Registers a converter for a notify code only if none is registered yet.
    private fun registerIfAbsent(code: Int, converter: (String, AbstractBody) -> Boolean) {
        // Values are non-null function types, so null here only means the code is absent. The
        // first registration for a code wins and any later one for the same code is dropped. If
        // two blocks ever share a code, the earlier call in registerConverter() decides which
        // handler runs.
        if (converterMap[code] == null) {
            converterMap[code] = converter
        }
    }

    /**
     * Constructing any handler here reads boardConverter, which needs serviceToken. Calling this
     * before init(token) therefore throws.
     */
    private fun registerBoardConverter() {
        registerIfAbsent(
            2008,
            BoardDescUpdateDispatcher(
                BoardDescUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2001, BoardNameUpdateDispatcher(
                BoardNameUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            20010, BoardThemeUpdateDispatcher(
                BoardThemeUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2002, BoardArchivedUpdateDispatcher(
                BoardArchivedUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2009, BoardDeleteDispatcher(
                BoardDeleteHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2004, BoardMemberDeleteDispatcher(
                BoardMemberDeleteHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2003, BoardMemberAddDispatcher(
                BoardMemberAddHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2005, BoardLabelCreateDispatcher(
                BoardLabelCreateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2006, BoardLabelDeleteDispatcher(
                BoardLabelDeleteHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2007, BoardLabelUpdateDispatcher(
                BoardLabelUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            20011, BoardShareEnableUpdateDispatcher(
                BoardShareEnableUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2014, BoardBlockadeDispatcher(
                BoardBlockadeHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2013, BoardSyncDispatcher(
                BoardSyncHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2000, BoardCreateDispatcher(
                BoardCreateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2015, BoardMemberRoleUpdateDispatcher(
                BoardMemberRoleUpdateHandler(
                    boardConverter
                )
            )
        )

        registerIfAbsent(
            2022, BoardTrashDeleteDispatcher(
                BoardTrashDeleteHandler(boardConverter)
            )
        )

        registerIfAbsent(
            2021, BoardRestoreDispatcher(
                BoardRestoreHandler(boardConverter)
            )
        )

        registerIfAbsent(
            2017, BoardProtectionUpdateDispatcher(
                BoardProtectionUpdateHandler(
                    boardConverter
                )
            )
        )
    }

    /**
     * Every handler in this block shares one aisleConverter instance.
     */
    private fun registerAisleConverter() {
        registerIfAbsent(
            2100, AisleCreateDispatcher(
                AisleCreateHandler(
                    aisleConverter
                )
            )
        )

        registerIfAbsent(
            2101, AisleNameUpdateDispatcher(
                AisleNameUpdateHandler(
                    aisleConverter
                )
            )
        )

        registerIfAbsent(
            2102, AisleArchivedUpdateDispatcher(
                AisleArchivedUpdateHandler(
                    aisleConverter
                )
            )
        )

        registerIfAbsent(
            2103, AislePositionUpdateDispatcher(
                AislePositionUpdateHandler(
                    aisleConverter
                )
            )
        )

        registerIfAbsent(
            2105, AisleDeleteDispatcher(
                AisleDeleteHandler(
                    aisleConverter
                )
            )
        )
    }

    /**
     * Every handler in this block shares one cardConverter instance. The codes are not contiguous:
     * 2209 is unused, and 1002 is registered here together with the 22xx codes.
     */
    private fun registerCardConverter() {
        registerIfAbsent(
            2200, CardCreateDispatcher(
                CardCreateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2201, CardNameUpdateDispatcher(
                CardNameUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2202, CardDescUpdateDispatcher(
                CardDescUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2203, CardStatusUpdateDispatcher(
                CardStatusUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2204, CardDeadlineUpdateDispatcher(
                CardDeadlineUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2221, CardRemindUpdateDispatcher(
                CardRemindUpdateHandler(cardConverter)
            )
        )

        registerIfAbsent(
            1002, CardWatchUpdateDispatcher(
                CardWatchUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2206, CardArchivedUpdateDispatcher(
                CardArchivedUpdateHandler(cardConverter)
            )
        )

        registerIfAbsent(
            2207, CardPositionUpdateDispatcher(
                CardPositionUpdateHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2208, CardAislePositionUpdateDispatcher(
                CardAislePositionUpdateHandler(cardConverter)
            )
        )

        registerIfAbsent(
            2210, CardMemberAddDispatcher(
                CardMemberAddHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2211, CardMemberDeleteDispatcher(
                CardMemberDeleteHandler(cardConverter)
            )
        )

        registerIfAbsent(
            2212, CardLabelAddDispatcher(
                CardLabelAddHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2213, CardLabelDeleteDispatcher(
                CardLabelDeleteHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2214, CardAttachmentAddDispatcher(
                CardAttachmentAddHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2215, CardAttachmentDeleteDispatcher(
                CardAttachmentDeleteHandler(cardConverter)
            )
        )

        registerIfAbsent(
            2216, CardDeleteDispatcher(
                CardDeleteHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2218, CardCoverUpdateDispatcher(
                CardCoverUpdateHandler(cardConverter)
            )
        )

        registerIfAbsent(
            2219,
            CardAttachmentNameUpdateDispatcher(CardAttachmentNameUpdateHandler(cardConverter))
        )

        registerIfAbsent(
            2220,
            CardCommentCountUpdateDispatcher(CardCommentCountUpdateHandler(cardConverter))
        )

        registerIfAbsent(
            2217, CardSyncDispatcher(
                CardSyncHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2222, CardReplayUpdateDispatcher(
                CardReplayUpdateHandler(cardConverter)
            )
        )

        registerIfAbsent(
            2223, CardRelationDispatcher(
                CardRelationHandler(
                    cardConverter
                )
            )
        )

        registerIfAbsent(
            2224,
            CardRemoveRelationDispatcher(CardRemoveRelationHandler(cardConverter))
        )
    }

    /**
     * Every handler in this block shares one groupConverter instance.
     */
    private fun registerKanbanGroupConverter() {
        registerIfAbsent(
            1100, GroupCreateDispatcher(
                GroupCreateHandler(
                    groupConverter
                )
            )
        )

        registerIfAbsent(
            1101, GroupDeleteDispatcher(
                GroupDeleteHandler(
                    groupConverter
                )
            )
        )

        registerIfAbsent(
            1102, GroupRenameDispatcher(
                GroupRenameHandler(
                    groupConverter
                )
            )
        )

        registerIfAbsent(
            1103, GroupMoveKanbanDispatcher(
                GroupMoveKanbanHandler(groupConverter)
            )
        )

        registerIfAbsent(
            1104, GroupPositionUpdateDispatcher(
                GroupPositionUpdateHandler(groupConverter)
            )
        )
    }

    private fun registerTodoConverter() {
        registerIfAbsent(
            2300, TodoCreateDispatcher(
                TodoCreateHandler(todoConverter)
            )
        )

        registerIfAbsent(
            2301, TodoNameUpdateDispatcher(
                TodoNameUpdateHandler(todoConverter)
            )
        )

        registerIfAbsent(
            2302, TodoPositionUpdateDispatcher(
                TodoPositionUpdateHandler(todoConverter)
            )
        )

        registerIfAbsent(
            2303, TodoDeleteDispatcher(
                TodoDeleteHandler(todoConverter)
            )
        )
        registerIfAbsent(
            2304, TodoCheckCreateDispatcher(
                TodoCheckCreateHandler(
                    todoConverter
                )
            )
        )
        registerIfAbsent(
            2305, TodoCheckNameUpdateDispatcher(
                TodoCheckNameUpdateHandler(todoConverter)
            )
        )
        registerIfAbsent(
            2306, TodoCheckStatusUpdateDispatcher(
                TodoCheckStatusUpdateHandler(todoConverter)
            )
        )
        registerIfAbsent(
            2307, TodoCheckPositionUpdateDispatcher(
                TodoCheckPositionUpdateHandler(todoConverter)
            )
        )
        registerIfAbsent(
            2308, TodoCheckDeleteDispatcher(
                TodoCheckDeleteHandler(
                    todoConverter
                )
            )
        )

    }

    /**
     * Both handlers share one activityConverter instance.
     */
    private fun registerActivityConverter() {
        registerIfAbsent(
            2402, ActivityKanbanCreateDispatcher(
                ActivityKanbanCreateHandler(activityConverter)
            )
        )
        registerIfAbsent(
            2401, ActivityCardCreateDispatcher(
                ActivityCardCreateHandler(
                    activityConverter
                )
            )
        )
    }

    /**
     * Both handlers share one userKanbanConverter instance.
     */
    private fun registerUserKanbanConverter() {
        registerIfAbsent(
            2020, UserStarKanbanMoveDispatcher(
                UserStarKanbanMoveHandler(userKanbanConverter)
            )
        )

        registerIfAbsent(
            2019, UserGroupKanbanMoveDispatcher(
                UserGroupKanbanMoveHandler(userKanbanConverter)
            )
        )
    }

    override fun init(context: Context) {

    }

    /**
     * The token is stored first and the map is cleared after. The next registerConverter() then
     * rebuilds handlers, and any converter not yet created picks up this token.
     */
    override fun init(token: Token) {
        serviceToken = token.toStringToken()
        // Without this clear, registerConverter() would keep returning the handlers from before
        // this init because of its early return.
        converterMap.clear()
    }

    /**
     * Needs init(token) to have run first, because building handlers reads serviceToken.
     */
    override fun registerConverter(): Map<Int, (String, AbstractBody) -> Boolean> {
        // A filled map is returned as is, so repeated calls do no work and return the same
        // instance. The registration steps run only when the map is empty, either on the first
        // call or after init(token).
        if (converterMap.isNotEmpty()) return converterMap

        // This order only matters when two blocks use the same code, because registerIfAbsent
        // keeps the first handler registered for it.
        registerBoardConverter()
        registerAisleConverter()
        registerCardConverter()
        registerTodoConverter()
        registerActivityConverter()
        registerKanbanGroupConverter()
        registerUserKanbanConverter()

        return converterMap
    }
}
