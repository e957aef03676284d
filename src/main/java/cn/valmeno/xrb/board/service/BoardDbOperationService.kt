/*
 * Declares the local database contract for boards, aisles, cards, to-dos, labels, kanban groups,
 * members and comment drafts, exposed as an IQtProvider. Query methods return sdk DTOs. Several
 * methods take the http kanban models (Kanban, Card, Aisle, GroupInfo, CommentContent) and either
 * return DTOs or store them, so the interface connects network responses to local storage. Only
 * the methods annotated with @Throws declare DbException to Java callers.
 */
package cn.valmeno.xrb.board.service

import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.BoardThemeDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.CardRelationDTO
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.model.db.BoardMemberDO
import cn.valmeno.xrb.board.service.model.db.CardCommentDraftVO
import cn.valmeno.xrb.user.sdk.UserDTO
import com.alibaba.android.arouter.facade.template.IQtProvider
import im.valmeno.dbmanager.ex.DbException
import im.valmeno.xrb.http.kanban.model.Aisle
import im.valmeno.xrb.http.kanban.model.Card
import im.valmeno.xrb.http.kanban.model.CommentContent
import im.valmeno.xrb.http.kanban.model.GroupInfo
import im.valmeno.xrb.http.kanban.model.Kanban

interface BoardDbOperationService : IQtProvider {

    /* ************ 查询 ************ */

    fun listBoardSummaries(): List<BoardDTO>

    /**
     * Several list methods differ only by a boolean deleted or archived flag, so callers pick the
     * variant that filters by that flag.
     */
    fun listAllBoards(): List<BoardDTO>

    fun listBoardsByStatus(isDeleted: Boolean): List<BoardDTO>

    fun listBoards(isDelete: Boolean): List<BoardDTO>

    fun listAisles(boardIds: String): List<AisleDTO>

    fun listAislesByFlag(boardIds: String, isDelete: Boolean): List<AisleDTO>

    fun listCards(aisleId: String): List<CardDTO>

    fun listCardsByFlag(aisleId: String, isDelete: Boolean): List<CardDTO>

    fun listCardsOfAisle(boardId: String, isDelete: Boolean): List<CardDTO>

    @Throws(DbException::class)
    fun listActiveComplexCards(): List<ComplexCardDTO>

    /**
     * The nullable result means callers must handle a board id with no stored board.
     */
    fun getBoardById(boardId: String): BoardDTO?

    fun findBoard(boardId: String, isDeleted: Boolean): BoardDTO?

    fun listLabelsOfBoard(boardId: String): List<BoardLabelDTO>

    fun getCard(cardId: String): CardDTO?

    fun getAttachment(cardId: String, attachmentId: String): AttachmentDTO?

    fun deleteCheckItem(cardId: String, todoId: String, checkId: String)

    /**
     * Both ids are nullable, and the returned list is mutable, so callers may modify it.
     */
    fun listCardToDos(cardId: String?, todoId: String?): MutableList<CardToDoDTO>

    fun countBoardMembers(boardId: String): Int

    @Throws(DbException::class)
    fun listCachedComplexCards(): List<ComplexCardDTO>

    /**
     * Returns null when no complex card matches, and may also throw DbException.
     */
    @Throws(DbException::class)
    fun getComplexCard(cardId: String): ComplexCardDTO?

    @Throws(DbException::class)
    fun listComplexCards(keyword: String): List<ComplexCardDTO>

    /**
     * The nullable return covers a group id with no stored group.
     */
    fun getKanbanGroup(groupId: String): KanbanGroupDTO?

    fun findBoardLabel(boardId: String, boardLabelId: String): BoardLabelDTO?

    fun findKanbanGroup(boardId: String): KanbanGroupDTO?

    fun findCardToDo(cardId: String, todoId: String): CardToDoDTO?

    fun getCardCommentDraft(cardId: String, parentId: String?): CardCommentDraftVO?

    fun getCardDetail(cardId: String): CardDTO?

    fun listCardRelations(cardId: String): List<CardRelationDTO>

    /**
     * Looks up a board by three keys together: board id, account id and role.
     */
    fun findBoardByKey(boardId: String, accountId: String, role: String): BoardDTO?

    fun listBoardMembers(boardId: String): MutableList<BoardMemberDO>


    /* ************ 更新 ************ */
    fun updateBoard(board: BoardDTO)

    fun deleteTodo(cardId: String, todoId: String)

    fun updateGroupInfo(groupInfo: GroupInfo)

    fun updateCardPosition(groupId: String, boardId: String, position: Int)


    /* ************ 新增 ************ */

    fun saveBoard(board: BoardDTO)

    /**
     * Pairs a network Aisle with a local kanban id and may return null instead of a DTO.
     */
    fun saveAisle(localKanbanId: String, aisle: Aisle): AisleDTO?


    fun saveComment(commentId: String?, cardId: String?, content: CommentContent?)

    /**
     * Both parameters are nullable, so implementations must accept a missing card id or title.
     */
    fun updateCardTitle(cardId: String?, name: String?)

    /* ************ 删除 ************ */

    fun deleteAisle(aisleId: String)

    fun listUsers(userIds: MutableList<String>): MutableList<UserDTO>

    /**
     * Accepts a null response list and may return null, so callers handle both.
     */
    fun convertKanbans(response: List<Kanban>?): MutableList<BoardDTO>?

    fun convertKanban(kanban: Kanban?): BoardDTO?

    fun saveGroupInfo(groupInfo: GroupInfo)

    fun listBoardsOfKanbanGroup(keyword: String): List<BoardDTO>

    fun clearCardCache(cardId: String)

    fun countCards(cardId: String): Int

    fun hasBoard(boardId: String): Boolean

    /**
     * Unlike convertKanban, this takes and returns non-null values.
     */
    fun convertCard(card: Card): CardDTO

    fun convertCards(cards: List<Card>): List<CardDTO>

    fun countCardsByBoard(aisleId: String): Int

    /**
     * Returns plain Int values in a mutable list rather than DTOs.
     */
    fun listBoardVersions(): MutableList<Int>

    fun listBoardIds(): List<String>

    fun removeBoardCache(boardId: String)

    fun listBoardIdsByFlag(isDelete: Boolean): List<String>

    /**
     * The boolean limits or widens the result; callers choose it per board.
     */
    fun listCardIds(boardId: String, top12: Boolean): List<String>

    fun listKanbanGroups(): List<KanbanGroupDTO>

    fun insertOrReplaceKanbanGroups(groups: List<KanbanGroupDTO>)

    fun deleteKanbanGroup(groupId: String)

    /**
     * Counts by board id together with an archived flag.
     */
    fun countBoards(boardId: String, isArchived: Boolean): Int

    fun countAisles(boardId: String): Int

    fun listBoardLabels(boardId: String, labelIds: List<String>): List<BoardLabelDTO>

    fun getAisle(aisleId: String): AisleDTO?

    fun listBoardsByIds(boardIds: List<String>): List<BoardDTO>

    @Throws(DbException::class)
    fun listComplexCardsByBoard(boardId: String): List<ComplexCardDTO>

    @Throws(DbException::class)
    fun listPendingComplexCards(): List<ComplexCardDTO>

    @Throws(DbException::class)
    fun listComplexCardsInAllBoards(): List<ComplexCardDTO>

    @Throws(DbException::class)
    fun listDirtyComplexCards(): List<ComplexCardDTO>

    fun listBoardThemes(): MutableList<BoardThemeDTO>

    fun listArchivedBoards(isDeleted: Boolean): List<BoardDTO>
}
