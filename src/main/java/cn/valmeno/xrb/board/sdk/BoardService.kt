/*
 * Declares the board data provider, looked up as an IQtProvider, for reading and removing boards,
 * aisles, cards, labels, to-dos and attachments, and for listing complex cards, kanban groups and
 * recent kanbans. Every call except observeBoardFlags returns its result directly on the calling
 * thread, while observeBoardFlags streams pairs of Boolean flags through RxJava.
 */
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

interface BoardService : IQtProvider {
    fun removeCard(cardId: String)
    /**
     * Single-item getters return nullable types, so callers must handle a missing board, card,
     * aisle, label or attachment.
     */
    fun getBoard(boardId: String): BoardDTO?
    fun getCard(cardId: String): CardDTO?
    fun getAisle(aisleId: String): AisleDTO?
    fun getBoardLabel(boardId: String, labelId: String): BoardLabelDTO?
    fun getCardToDos(boardId: String, cardId: String): List<CardToDoDTO>?
    fun getAttachment(cardId: String, attachmentId: String): AttachmentDTO?
    @Throws(Exception::class)
    fun getComplexCards(): List<ComplexCardDTO>
    @Throws(Exception::class)
    fun getJoinedComplexCards(): List<ComplexCardDTO>?
    @Throws(Exception::class)
    fun getAllComplexCardsList(): List<ComplexCardDTO>
    @Throws(Exception::class)
    fun getAllComplexCards(): List<ComplexCardDTO>?
    fun getKanbanGroups(): List<KanbanGroupDTO>
    fun getRecentKanbans(): List<RecentKanban>?
    fun removeAisle(aisleId: String)
    fun getCardsByAisle(aisleId: String): List<CardDTO>
    fun getAllCards(): List<CardDTO>
    fun getBoards(): List<BoardDTO>
    fun hasBoard(boardId: String): Boolean
    fun findBoard(boardId: String): BoardDTO?
    fun removeBoard(kanbanId: String)
    fun deleteBoard(boardId: String)
    fun removeKanbanLabel(kanbanId: String, labelId: String)
    fun clearBoard(boardId: String)
    fun getAllIds(): List<String>
    fun removeTodo(cardId: String, todoId: String)
    fun removeSubTodo(cardId: String, todoId: String, checkId: String)
    /**
     * Records that the board was opened at time; false when that exact time is already stored.
     */
    fun addRecentKanban(kanbanId: String, time: Long): Boolean
    fun observeBoardFlags(): Observable<Pair<Boolean, Boolean>>
}
