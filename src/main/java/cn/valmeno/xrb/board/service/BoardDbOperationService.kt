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

/**
 * Board database access contract. Nullable return types are the only signal that a lookup may find
 * nothing.
 */
interface BoardDbOperationService : IQtProvider {

    /* ************ 查询 ************ */

    fun listBoardSummaries(): List<BoardDTO>

    fun listBoard(): List<BoardDTO>

    fun listBoardsByStatus(isDeleted: Boolean): List<BoardDTO>

    fun listBoards(isDelete: Boolean): List<BoardDTO>

    fun listAisles(boardIds: String): List<AisleDTO>

    fun listAislesByFlag(boardIds: String, isDelete: Boolean): List<AisleDTO>

    fun listCards(aisleId: String): List<CardDTO>

    fun listCardsByFlag(aisleId: String, isDelete: Boolean): List<CardDTO>

    fun listCardsOfAisle(aisleId: String, isDelete: Boolean): List<CardDTO>

    @Throws(DbException::class)
    fun listActiveComplexCards(): List<ComplexCardDTO>

    fun getBoard(boardId: String): BoardDTO?

    fun findBoard(boardId: String, isDeleted: Boolean): BoardDTO?

    fun listLabelsOfBoard(boardId: String): List<BoardLabelDTO>

    /**
     * Unlike getBoard, this return type is non-null, so the signature gives callers no way to
     * learn that a card is missing.
     */
    fun getCard(cardId: String): CardDTO

    fun getAttachment(cardId: String, attachmentId: String): AttachmentDTO?

    fun updateCardContent(cardId: String?, content: String?, contentJso: String?)

    /**
     * Returns a mutable list that callers can modify.
     */
    fun listCardToDos(boardId: String?, cardId: String?): MutableList<CardToDoDTO>

    fun countBoardMembers(boardId: String): Int

    @Throws(DbException::class)
    fun listCachedComplexCards(): List<ComplexCardDTO>

    @Throws(DbException::class)
    fun getComplexCard(cardId: String): ComplexCardDTO

    @Throws(DbException::class)
    fun listComplexCards(aisleId: String): List<ComplexCardDTO>

    fun getKanbanGroup(orgId: String): KanbanGroupDTO?

    fun findBoardLabel(boardId: String, boardLabelId: String): BoardLabelDTO?

    fun findKanbanGroup(orgId: String): KanbanGroupDTO?

    fun findCardToDo(cardId: String, todoId: String): CardToDoDTO?

    fun getCardCommentDraft(cardId: String, userId: String): CardCommentDraftVO?

    fun getCardDetail(cardId: String): CardDTO?

    fun listCardRelations(cardId: String): List<CardRelationDTO>

    fun findBoardByKey(columnName: String, key: String, value: String): BoardDTO?

    fun listBoardMembers(boardId: String): MutableList<BoardMemberDO>


    /* ************ 更新 ************ */
    fun updateBoard(board: BoardDTO)

    fun updateBoardTitle(boardId: String, name: String)

    fun updateGroupInfo(groupInfo: GroupInfo)

    fun updateCardPosition(localCardId: String, localAisleId: String, posInAisle: Int)


    /* ************ 新增 ************ */

    fun saveBoard(board: BoardDTO)

    /**
     * The nullable return means saving an aisle may produce no AisleDTO.
     */
    fun saveAisle(localKanbanId: String, aisle: Aisle): AisleDTO?


    fun saveComment(commentId: String?, cardId: String?, content: CommentContent?)

    fun updateCardTitle(cardId: String?, name: String?)

    /* ************ 删除 ************ */

    fun deleteBoard(kanbanId: String)

    fun listUsers(userIds: MutableList<String>): MutableList<UserDTO>

    /**
     * Accepts a null list and may return null, so callers must handle both.
     */
    fun convertKanbans(response: MutableList<Kanban>?): MutableList<BoardDTO>?

    fun convertKanban(kanban: Kanban?): BoardDTO?

    fun saveGroupInfo(groupInfo: GroupInfo)

    fun listBoardsOfKanbanGroup(groupId: String): List<BoardDTO>

    fun clearCardCache(cardId: String)

    fun countCards(cardId: String): Int

    fun hasBoard(boardId: String): Boolean

    /**
     * convertCard and convertCards return non-null results, unlike convertKanban.
     */
    fun convertCard(card: Card): CardDTO

    fun convertCards(cards: MutableList<Card>): List<CardDTO>

    fun countCardsByBoard(boardId: String): Int

    fun listBoardVersions(): MutableList<Int>

    fun listBoardIds(): List<String>

    fun removeBoardCache(boardId: String)

    fun listBoardIdsByFlag(isDelete: Boolean): List<String>

    fun listCardIds(aisleId: String, archived: Boolean): List<String>

    fun getKanbanGroup(): List<KanbanGroupDTO>

    fun countBoards(orgId: String, isDeleted: Boolean): Int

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
