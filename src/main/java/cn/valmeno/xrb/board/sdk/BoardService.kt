package cn.valmeno.xrb.board.sdk

import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO

import com.alibaba.android.arouter.facade.template.IQtProvider

import im.valmeno.xrb.http.kanban.RecentKanban

import io.reactivex.Observable

/**
 * Board data provider looked up through ARouter as an IQtProvider. The nullable getters let
 * callers handle an id that has no matching item.
 */
interface BoardService : IQtProvider {
    fun loadBoard(boardId: String)
    fun getBoard(boardId: String): BoardDTO?
    fun getCard(cardId: String): CardDTO?
    fun getAisle(aisleId: String): AisleDTO?
    fun getBoardLabel(boardId: String, labelId: String): BoardLabelDTO?
    fun getCardToDos(boardId: String, cardId: String): List<CardToDoDTO>?
    fun getAttachment(cardId: String, attachmentId: String): AttachmentDTO?
    @Throws(Exception::class)
    fun getComplexCards(): List<ComplexCardDTO>
    @Throws(Exception::class)
    fun getKanbanComplexCards(): List<ComplexCardDTO>
    @Throws(Exception::class)
    fun getAllComplexCardsList(): List<ComplexCardDTO>
    @Throws(Exception::class)
    fun getAllComplexCards(): List<ComplexCardDTO>
    fun getKanbanGroups(): List<KanbanGroupDTO>
    fun getRecentKanbans(): List<RecentKanban>
    fun addRecentKanban(kanbanId: String)
    fun getCardsByAisle(aisleId: String): List<CardDTO>
    fun getAllCards(): List<CardDTO>
    fun getBoards(): List<BoardDTO>
    fun hasBoard(boardId: String): Boolean
    fun findBoard(boardId: String): BoardDTO?
    fun removeBoard(kanbanId: String)
    fun deleteBoard(boardId: String)
    fun renameBoard(boardId: String, name: String)
    fun clearBoard(boardId: String)
    fun getAllIds(): List<String>
    fun updateCardAisle(cardId: String, aisleId: String)
    fun moveCardToAisle(cardId: String, cardId2: String, aisleId: String)
    /**
     * The minute argument is a count of minutes that the caller passes alongside the cache key.
     */
    fun isCacheValid(key: String, minute: Long): Boolean
    fun observeBoardFlags(): Observable<Pair<Boolean, Boolean>>
}
