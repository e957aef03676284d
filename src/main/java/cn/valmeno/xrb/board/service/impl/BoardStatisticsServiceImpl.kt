/*
 * Turns board, list and card actions into analytics events sent through MobileAnalysisService.
 * Each public method builds a java.util.Properties object and sets action-specific keys such as
 * type, businessNum1 or businessString1 on it. The object starts from boardProperties, which holds
 * the board id and its member count read through BoardDao, or from cardProperties, which adds the
 * card id and the card's member count read through CardDao. It is then passed to track, which
 * always uses the operateKanban event name, or straight to trackEvent under its own event name.
 * The DAOs are lateinit and are created only in init(token), so that call must run before any
 * tracking method.
 */
package cn.valmeno.xrb.board.service.impl

import android.content.Context

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.board.service.dao.AisleDao
import cn.valmeno.xrb.board.service.dao.BoardDao
import cn.valmeno.xrb.board.service.dao.CardDao
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import java.util.Properties

/**
 * 运营数据打点
 */
@Route(path = "/board_service/statistics/index")
class BoardStatisticsServiceImpl : BoardStatisticsService {
    /**
     * Created in init(token) from the DBService database manager; reading it before that throws
     * UninitializedPropertyAccessException, and every board-level properties call goes through it.
     */
    private lateinit var boardsDao: BoardDao

    /**
     * Created in init(token) like boardsDao; card-level events read card data and card counts
     * through it.
     */
    private lateinit var cardsDao: CardDao

    /**
     * 打点通用服务
     */
    private val mAnalysisService: MobileAnalysisService by lazy {
        // Resolved once, on the first event sent, through ServiceRouter without the token, so this
        // lookup does not use anything set by init(token).
        ServiceRouter.getService(MobileAnalysisService::class.java)
    }

    /**
     * Token text kept from init(token) and used there to look up DBService for this instance.
     */
    private lateinit var serviceToken: String


    /**
     * 看板打点参数
     *
     * @param boardId 看板ID
     */
    private fun boardProperties(boardId: String): Properties {
        // A new Properties object is built on every call, so a caller can add keys without
        // touching other events; the member count is queried each time, e.g. a board with 5
        // members yields kanbanMemberNum "5".
        val properties = Properties()
        properties.setProperty("kanbanId", boardId)
        properties.setProperty("kanbanMemberNum", boardsDao.countBoardMembers(boardId).toString())
        return properties
    }

    /**
     * 卡片打点参数
     *
     * @param boardId 看板ID
     * @param cardId  卡片ID
     */
    private fun cardProperties(boardId: String, cardId: String): Properties {
        // Builds on the board properties, so every card event also carries kanbanId and
        // kanbanMemberNum.
        val properties = boardProperties(boardId)
        properties.setProperty("cardId", cardId)
        val card = cardsDao.findCard(cardId)
        // If the card is not found, cardMemberNum is left out entirely rather than set to 0; a
        // found card whose memberAIds is null reports "0", and one with 3 ids reports "3".
        if (card != null) {
            val cardMemberNum = card.memberAIds?.size ?: 0
            properties.setProperty("cardMemberNum", cardMemberNum.toString())
        }
        return properties
    }

    private fun track(properties: Properties) {
        // Every generic action shares the operateKanban event name, so events are told apart only
        // by the type and business keys the caller sets.
        mAnalysisService.trackEvent("operateKanban", properties)
    }

    // -------------------------------
    // 卡片操作
    // -------------------------------

    override fun checklistItemMark(boardId: String, cardId: String, completed: Boolean) {
        // The completed flag only chooses which type value is recorded; no other key differs
        // between the two branches.
        val properties = cardProperties(boardId, cardId)
        if (completed) {
            properties.setProperty("type", "")
        } else {
            properties.setProperty("type", "\u6807\u8bb0\u6e05\u5355\u9879\u4e3a\u672a\u5b8c\u6210")
        }
        track(properties)
    }

    override fun markCard(boardId: String, cardId: String, completed: Boolean) {
        val properties = cardProperties(boardId, cardId)
        if (completed) {
            properties.setProperty("type", "\u6807\u8bb0\u5361\u7247\u4e3a\u5df2\u5b8c\u6210")
        } else {
            properties.setProperty("type", "\u6807\u8bb0\u5361\u7247\u4e3a\u672a\u5b8c\u6210")
        }
        track(properties)
    }

    override fun cardDeadline(boardId: String, cardId: String, completed: Boolean) {
        val properties = cardProperties(boardId, cardId)
        // A second card lookup, separate from the one inside cardProperties, used here to read
        // completion state and deadline.
        val card = cardsDao.findCard(cardId)
        // Only the completed branch adds businessString1 and businessString2; the other branch
        // records type alone.
        if (completed) {
            properties.setProperty("type", "")
            var cardCompleted = ""
            var cardDeadline = ""
            card?.also {
                cardCompleted = if (it.isCompleted) "" else ""
                // A deadline of 0 or less is not formatted, so businessString2 keeps its initial
                // value; a positive value is rendered by DateUtils with the yyyy/MM/dd HH:mm
                // pattern.
                if (it.gmtDeadline > 0) {
                    cardDeadline = DateUtils.formatDate(it.gmtDeadline, "yyyy/MM/dd HH:mm")
                }
            }
            properties.setProperty("businessString1", cardCompleted)
            properties.setProperty("businessString2", cardDeadline)
        } else {
            properties.setProperty("type", "")
        }
        track(properties)
    }

    override fun cardDeadlineAction(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        // Records the same completion and deadline fields as the completed branch of cardDeadline,
        // with no flag to choose between branches; if the card is missing, both strings keep their
        // initial values.
        val card = cardsDao.findCard(cardId)
        properties.setProperty("type", "")
        var cardCompleted = ""
        var cardDeadline = ""
        card?.also {
            cardCompleted = if (it.isCompleted) "" else ""
            if (it.gmtDeadline > 0) {
                cardDeadline = DateUtils.formatDate(it.gmtDeadline, "yyyy/MM/dd HH:mm")
            }
        }
        properties.setProperty("businessString1", cardCompleted)
        properties.setProperty("businessString2", cardDeadline)
        track(properties)
    }

    override fun addMemberToCard(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "\u589e\u52a0\u6210\u5458\u5230\u5361\u7247")
        track(properties)
    }

    override fun removeMemberFromCard(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "\u4ece\u5361\u7247\u79fb\u9664\u6210\u5458")
        track(properties)
    }

    override fun addLabelToCard(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "\u4e3a\u5361\u7247\u589e\u52a0\u6807\u7b7e")
        track(properties)
    }

    override fun removeLabelFromCard(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "\u4ece\u5361\u7247\u79fb\u9664\u6807\u7b7e")
        track(properties)
    }

    override fun renameCard(boardId: String, cardId: String, cardName: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        // The name length is capped at 100, so a 150-character name records "100" and a
        // 12-character name records "12"; only the length is sent, never the name text.
        properties.setProperty("businessNum1", cardName.length.coerceAtMost(100).toString())
        track(properties)
    }

    override fun cardTitle(boardId: String, cardId: String, cardName: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        properties.setProperty("businessNum1", cardName.length.coerceAtMost(100).toString())
        track(properties)
    }

    override fun cardNameInput(boardId: String, cardId: String, name: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        properties.setProperty("businessNum1", name.length.coerceAtMost(100).toString())
        track(properties)
    }

    override fun copyCard(boardId: String, cardId: String, inCurrentBoard: Boolean) {
        val properties = cardProperties(boardId, cardId)
        // Uses a target key instead of type and is sent under the copycard event rather than
        // operateKanban.
        properties.setProperty("target", if (inCurrentBoard) "" else "")
        mAnalysisService.trackEvent("copycard", properties)
    }

    override fun cardActionThird(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun cardActionFourth(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun cardActionFifth(boardId: String, cardId: String) {

        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun cardActionSixth(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun cardActionSeventh(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun cardActionAlt(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun cardAction(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun cardSimpleAction(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun cardNumberAction(boardId: String, cardId: String, count: Int) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        // The caller's count is sent as given, without the cap of 100 applied to name lengths.
        properties.setProperty("businessNum1", count.toString())
        track(properties)
    }

    override fun cardMenuAction(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        track(properties)
    }

    // -------------------------------
    // 列表操作
    // -------------------------------

    override fun renameAisle(boardId: String, aisleName: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        // List events start from the board properties only; no list id or card data is attached
        // here.
        properties.setProperty("businessNum1", aisleName.length.coerceAtMost(100).toString())
        track(properties)
    }

    override fun aisleAction(boardId: String, aisleId: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun aisleToggle(boardId: String, aisleId: String, isExpand: Boolean) {
        val properties = boardProperties(boardId)
        // Only expanding queries the card count for that list, e.g. expanding a list that holds 7
        // cards records businessNum1 "7", while collapsing adds no count.
        if (isExpand) {
            properties.setProperty("type", "")
            properties.setProperty("businessNum1", cardsDao.countCardsInAisle(aisleId).toString())
        } else {
            properties.setProperty("type", "")
        }
        track(properties)
    }

    override fun addAisle(boardId: String, aisleName: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        properties.setProperty("businessNum1", aisleName.length.coerceAtMost(100).toString())
        track(properties)
    }

    // -------------------------------
    // 看板
    // -------------------------------

    override fun shareButtonClick(boardId: String, isOldKanbanShare: Boolean) {
        val properties = boardProperties(boardId)
        // Sets an isOpen key rather than type and is sent under clicksharebutton.
        properties.setProperty("isOpen", if (isOldKanbanShare) "" else "")
        mAnalysisService.trackEvent("clicksharebutton", properties)
    }

    override fun kanbanToggle(open: Boolean, boardId: String) {
        // The open flag only chooses the businessString1 value; type is the same in both cases.
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        if (open) {
            properties.setProperty("businessString1", "")
        } else {
            properties.setProperty("businessString1", "")
        }
        track(properties)
    }

    override fun kanbanSort(boardId: String, sort: Int) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        // Sort codes 0, 1 and 2 each have their own branch; any other code, such as -1 or 3, falls
        // to the else branch.
        when (sort) {
            0 -> properties.setProperty("businessString1", "")
            1 -> properties.setProperty("businessString1", "")
            2 -> properties.setProperty("businessString1", "")
            else -> properties.setProperty("businessString1", "")
        }
        track(properties)
    }

    override fun kanbanPanelAction(boardId: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        properties.setProperty("businessString1", "")
        // Counts every board id the DAO lists, not only this board; a null list records "0".
        val boardIds = boardsDao.listBoardIds()
        properties.setProperty("businessNum1", boardIds?.size?.toString() ?: "0")
        track(properties)
    }

    override fun reportTab(boardId: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun kanbanAction(boardId: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun kanbanMenuAction(boardId: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        track(properties)
    }

    override fun kanbanOperation(boardId: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        track(properties)
    }


    override fun addAttachments(boardId: String, cardId: String, type: String) {
        // The caller's type string is sent unchanged under the addattachments event, along with a
        // method key.
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("method", "")
        properties.setProperty("type", type)
        mAnalysisService.trackEvent("addattachments", properties)
    }

    override fun setCover(boardId: String, cardId: String?, isManual: Boolean) {
        // A null cardId yields board-only properties, so cover events without a card carry neither
        // cardId nor cardMemberNum.
        val properties = when (cardId) {
            null -> {
                boardProperties(boardId)
            }
            else -> {
                cardProperties(boardId, cardId)
            }
        }
        properties.setProperty("method", if (isManual) "" else "")
        mAnalysisService.trackEvent("setcover", properties)
    }

    override fun removeCoverByHand(boardId: String, cardId: String?) {
        // Chooses between board and card properties by the same null check as setCover, and adds
        // no further keys.
        val properties = when (cardId) {
            null -> {
                boardProperties(boardId)
            }
            else -> {
                cardProperties(boardId, cardId)
            }
        }
        mAnalysisService.trackEvent("removecoverbyhand", properties)
    }

    override fun recordAttachmentDeleted(boardId: String, cardId: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "删除附件")
        track(properties)
    }

    override fun previewPicture(boardId: String, cardId: String?, position: Int) {
        // Chooses board or card properties by whether cardId is null; the position is then stored
        // as its decimal string.
        val properties = when (cardId) {
            null -> {
                boardProperties(boardId)
            }
            else -> {
                cardProperties(boardId, cardId)
            }
        }
        properties.setProperty("position", position.toString())
        mAnalysisService.trackEvent("previewPicture", properties)
    }

    override fun cardAttachmentCount(boardId: String, cardId: String, type: String, length: String) {
        val properties = cardProperties(boardId, cardId)
        properties.setProperty("type", "")
        properties.setProperty("businessString1", type)
        properties.setProperty("businessString2", length)
        // Reads the card again to count the attachments it already holds, e.g. a card with 3
        // attachments records businessNum1 "4", and a missing card or a null list records "1".
        val card = cardsDao.findCard(cardId)
        // the attachment being added is counted as well
        val count = (card?.attachments?.size ?: 0) + 1
        properties.setProperty("businessNum1", count.toString())
        track(properties)
    }

    override fun kanbanCardCount(boardId: String) {
        val properties = boardProperties(boardId)
        // Counts all cards in the board through CardDao at the moment of the call.
        val count = cardsDao.countCardsInBoard(boardId)
        properties.setProperty("type", "")
        properties.setProperty("businessNum1", count.toString())
        track(properties)
    }

    override fun kanbanCardCountToggle(open: Boolean, boardId: String) {
        val properties = boardProperties(boardId)
        // Only the open branch queries the board's card count; closing records type alone.
        if (open) {
            val count = cardsDao.countCardsInBoard(boardId)
            properties.setProperty("type", "")
            properties.setProperty("businessNum1", count.toString())
        } else {
            properties.setProperty("type", "")
        }
        track(properties)
    }

    override fun countKanbanLabels(boardId: String) {
        val properties = boardProperties(boardId)
        // A null label list records "0"; otherwise the list size is sent, e.g. 6 labels gives "6".
        val labelPool = boardsDao.findBoardLabels(boardId)
        properties.setProperty("type", "")
        properties.setProperty("businessNum1", labelPool?.size?.toString() ?: "0")
        track(properties)
    }

    override fun operateKanban(boardId: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        properties.setProperty("businessString1", "")
        track(properties)
    }

    override fun enterKanban(boardId: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        mAnalysisService.trackEvent("enterKanban", properties)
    }

    override fun trackBoardCreated(boardId: String) {
        // Sends only the board properties, with no type key, under the createKanban event.
        mAnalysisService.trackEvent("createKanban", boardProperties(boardId))
    }

    override fun reportBoardLeave(boardId: String) {
        mAnalysisService.trackEvent("leaveKanban", boardProperties(boardId))
    }

    override fun trackRenameBoard(boardId: String) {
        // Sends operateKanban with only the board properties and no type key.
        track(boardProperties(boardId))
    }

    override fun trackEditCardName(boardId: String, cardId: String) {
        track(cardProperties(boardId, cardId))
    }

    override fun trackEditCardDescription(boardId: String, cardId: String, description: String) {
        val properties = cardProperties(boardId, cardId)
        // The description length is capped at 100, so a 300-character description records "100";
        // the text itself is not sent.
        properties.setProperty("businessNum1", description.length.coerceAtMost(100).toString())
        track(properties)
    }

    override fun trackMemberInvited(boardId: String) {
        track(boardProperties(boardId))
    }

    override fun init(context: Context) {

    }

    override fun init(token: Token) {
        // Must run before any tracking method: it stores the token, fetches DBService with it and
        // creates the DAOs that boardProperties and cardProperties read from.
        serviceToken = token.toStringToken()
        val dbService = ServiceRouter.getService<DBService>(serviceToken, DBService::class.java)
        boardsDao = BoardDao(dbService.dbManager)
        AisleDao(dbService.dbManager)
        cardsDao = CardDao(dbService.dbManager)
    }

    override fun filterCard(boardId: String) {
        val properties = boardProperties(boardId)
        mAnalysisService.trackEvent("filtercard", properties)
    }

    override fun shareSwitch(boardId: String, isOpen: Boolean) {
        // The isOpen flag only chooses the type value sent under operateshareswitch.
        val properties = boardProperties(boardId)
        properties.setProperty("type", if (isOpen) "" else "")
        mAnalysisService.trackEvent("operateshareswitch", properties)
    }

    override fun shareSuccess(boardId: String, type: Int) {
        val properties = boardProperties(boardId)
        // Share type codes 0, 1 and 2 each map to their own value; any other code goes to the else
        // branch.
        properties.setProperty("type", when (type) {
            0 -> ""
            1 -> ""
            2 -> ""
            else -> ""
        })
        mAnalysisService.trackEvent("sharesuccess", properties)
    }

    override fun kanbanOperationEnter(boardId: String) {
        val properties = boardProperties(boardId)
        properties.setProperty("type", "")
        track(properties)
        // The same Properties object is passed twice, first as operateKanban through track and
        // then as enterKanban, so both events carry the type set above.
        mAnalysisService.trackEvent("enterKanban", properties)
    }

    override fun clickEntrance(boardId: String, entranceName: String) {
        val properties = boardProperties(boardId)
        // The caller's entranceName is passed through unchanged; no type key is set, and the event
        // name is clickEntranceInKanban.
        properties.setProperty("entranceName", entranceName)
        mAnalysisService.trackEvent("clickEntranceInKanban", properties)
    }

}
