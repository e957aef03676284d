/*
 * Declares the statistics calls that board, aisle, card, attachment and sharing screens make.
 * Every method returns Unit, so a caller gets no result back and cannot tell whether an event was
 * recorded.
 */
package cn.valmeno.xrb.board.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * Statistics provider looked up through ARouter. Each method takes its event fields as plain
 * strings, booleans or counts, and the method name alone tells the events apart.
 */
interface BoardStatisticsService : IQtProvider {
    /**
     * boardId and cardId are both Strings here and in most card methods, so passing them in the
     * wrong order still compiles; keep boardId first.
     */
    fun checklistItemMark(boardId: String, cardId: String, completed: Boolean)

    fun markCard(boardId: String, cardId: String, completed: Boolean)

    fun cardDeadline(boardId: String, cardId: String, completed: Boolean)

    fun cardDeadlineAction(boardId: String, cardId: String)

    fun addMemberToCard(boardId: String, cardId: String)

    fun removeMemberFromCard(boardId: String, cardId: String)

    fun addLabelToCard(boardId: String, cardId: String)

    fun removeLabelFromCard(boardId: String, cardId: String)

    /**
     * renameCard, cardTitle and cardNameInput share one signature, so only the method chosen
     * separates these events.
     */
    fun renameCard(boardId: String, cardId: String, cardName: String)

    fun cardTitle(boardId: String, cardId: String, cardName: String)

    fun cardNameInput(boardId: String, cardId: String, name: String)

    fun copyCard(boardId: String, cardId: String, inCurrentBoard: Boolean)

    fun cardActionThird(boardId: String, cardId: String)

    fun cardActionFourth(boardId: String, cardId: String)

    fun cardActionFifth(boardId: String, cardId: String)

    fun cardActionSixth(boardId: String, cardId: String)

    fun cardActionSeventh(boardId: String, cardId: String)

    fun cardActionAlt(boardId: String, cardId: String)

    fun cardAction(boardId: String, cardId: String)

    fun cardSimpleAction(boardId: String, cardId: String)

    fun cardNumberAction(boardId: String, cardId: String, count: Int)

    fun cardMenuAction(boardId: String, cardId: String)

    /**
     * renameAisle and addAisle take the aisle name rather than an aisle id, unlike aisleAction and
     * aisleToggle.
     */
    fun renameAisle(boardId: String, aisleName: String)

    fun aisleAction(boardId: String, aisleId: String)

    fun aisleToggle(boardId: String, aisleId: String, isExpand: Boolean)

    fun addAisle(boardId: String, aisleName: String)

    fun shareButtonClick(boardId: String, isOldKanbanShare: Boolean)

    /**
     * kanbanToggle and kanbanCardCountToggle take the Boolean before boardId, the reverse of
     * shareSwitch, so check argument order when adding calls.
     */
    fun kanbanToggle(open: Boolean, boardId: String)

    fun kanbanSort(boardId: String, sort: Int)

    fun kanbanPanelAction(boardId: String)

    fun reportTab(boardId: String)

    fun kanbanAction(boardId: String)

    fun kanbanMenuAction(boardId: String)

    fun kanbanOperation(boardId: String)

    fun addAttachments(boardId: String, cardId: String, type: String)

    /**
     * setCover, removeCoverByHand and previewPicture accept a null cardId, unlike the other card
     * methods.
     */
    fun setCover(boardId: String, cardId: String?, isManual: Boolean)

    fun removeCoverByHand(boardId: String, cardId: String?)

    fun recordAttachmentDeleted(boardId: String, cardId: String)

    fun previewPicture(boardId: String, cardId: String?, position: Int)

    /**
     * length is a String, not a number, so callers must convert any size before calling.
     */
    fun cardAttachmentCount(boardId: String, cardId: String, type: String, length: String)

    fun kanbanCardCount(boardId: String)

    fun kanbanCardCountToggle(open: Boolean, boardId: String)

    fun countKanbanLabels(boardId: String)

    fun operateKanban(boardId: String)

    fun enterKanban(boardId: String)

    fun filterCard(boardId: String)

    fun shareSwitch(boardId: String, isOpen: Boolean)

    /**
     * type is an Int here, while addAttachments and cardAttachmentCount pass their type as a
     * String.
     */
    fun shareSuccess(boardId: String, type: Int)

    fun kanbanOperationEnter(boardId: String)

    fun clickEntrance(boardId: String, entranceName: String)

    fun trackBoardCreated(boardId: String)

    fun reportBoardLeave(boardId: String)

    fun trackRenameBoard(boardId: String)

    fun trackEditCardName(boardId: String, cardId: String)

    /**
     * Unlike trackEditCardName, this call receives the description text itself.
     */
    fun trackEditCardDescription(boardId: String, cardId: String, description: String)

    fun trackMemberInvited(boardId: String)
}
