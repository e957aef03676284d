/*
 * Each call reads or writes rows through this module's DAOs and dbManager, converting between
 * database objects, DTOs and HTTP models. init(token) must run first: the token locates DBService
 * and UserService through ServiceRouter, and each DAO is built lazily on first use over the one
 * shared dbManager. Board reads pass through toBoardDTOWithMembers, which adds the account's star
 * flag and member and observer ids. Card reads that need list and board names go through one SQL
 * join. convertKanban and convertCard store server models by replacing child rows, and
 * removeBoardCache and clearCardCache delete in cascade.
 */
package cn.valmeno.xrb.board.service.impl

import android.content.Context
import android.graphics.Color

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.board.sdk.ThemeColors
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
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.config.BoardLabelColorConfig
import cn.valmeno.xrb.board.service.dao.AisleDao
import cn.valmeno.xrb.board.service.dao.BoardDao
import cn.valmeno.xrb.board.service.dao.CardActivityDao
import cn.valmeno.xrb.board.service.dao.CardCommentDraftDao
import cn.valmeno.xrb.board.service.dao.CardDao
import cn.valmeno.xrb.board.service.dao.CardRelationDao
import cn.valmeno.xrb.board.service.dao.KanbanGroupDao
import cn.valmeno.xrb.board.service.dao.RecentKanbanDao
import cn.valmeno.xrb.board.service.model.db.AisleDO
import cn.valmeno.xrb.board.service.model.db.BoardDO
import cn.valmeno.xrb.board.service.model.db.BoardMemberDO
import cn.valmeno.xrb.board.service.model.db.CardCommentDraftDO
import cn.valmeno.xrb.board.service.model.db.CardCommentDraftVO
import cn.valmeno.xrb.board.service.model.db.CardDO
import cn.valmeno.xrb.board.service.model.db.KanbanGroupDO
import cn.valmeno.xrb.board.service.model.db.toCardCommentDraftVO
import cn.valmeno.xrb.board.service.model.generateBoardLabelDTO
import cn.valmeno.xrb.board.service.model.generateComplexCardDTOs
import cn.valmeno.xrb.board.service.model.toAisleDOs
import cn.valmeno.xrb.board.service.model.toAttachmentDOs
import cn.valmeno.xrb.board.service.model.toAttachmentDTO
import cn.valmeno.xrb.board.service.model.toBoardDO
import cn.valmeno.xrb.board.service.model.toBoardDTO
import cn.valmeno.xrb.board.service.model.toBoardLabelDOs
import cn.valmeno.xrb.board.service.model.toBoardMemberDOs
import cn.valmeno.xrb.board.service.model.toBoardTheme
import cn.valmeno.xrb.board.service.model.toCardDO
import cn.valmeno.xrb.board.service.model.toCardDTO
import cn.valmeno.xrb.board.service.model.toCardRelationDOList
import cn.valmeno.xrb.board.service.model.toCardRelationDTO
import cn.valmeno.xrb.board.service.model.toKanbanGroupDO
import cn.valmeno.xrb.board.service.model.toKanbanGroupDTO
import cn.valmeno.xrb.board.service.model.toTodoListDOs
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import im.valmeno.xrb.http.kanban.model.Aisle
import im.valmeno.xrb.http.kanban.model.Card
import im.valmeno.xrb.http.kanban.model.CommentContent
import im.valmeno.xrb.http.kanban.model.GroupInfo
import im.valmeno.xrb.http.kanban.model.Kanban

/**
 * The local board database of one account: boards, lists, cards, to-dos, groups and drafts,
 * read and written through the DAOs of this module.
 */
@Route(path = "/board_service/db_operation/service/index")
class BoardDbOperationServiceImpl : BoardDbOperationService {

    /**
     * lateinit: reading any lazy property below before init(token) throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var serviceToken: String

    /**
     * The first DAO use resolves DBService once; every DAO below shares this dbManager.
     */
    private val dbManager by lazy { ServiceRouter.getService(serviceToken, DBService::class.java).dbManager }
    private val boardsDao by lazy { BoardDao(dbManager) }
    private val aisleDao by lazy { AisleDao(dbManager) }
    private val cardsDao by lazy { CardDao(dbManager) }
    private val activityDao by lazy { CardActivityDao(dbManager) }
    private val relationDao by lazy { CardRelationDao(dbManager) }
    private val groupDao by lazy { KanbanGroupDao(dbManager) }
    private val recentDao by lazy { RecentKanbanDao(dbManager) }
    private val draftDao by lazy { CardCommentDraftDao(dbManager) }
    private val userService by lazy { ServiceRouter.getService(serviceToken, UserService::class.java) }

    /**
     * The context is not used; only init(token) prepares this service.
     */
    override fun init(context: Context) {}

    override fun init(token: Token) {
        serviceToken = token.toStringToken()
    }

    // With no account stored the lookup throws (UserDao.findMyAccount): nothing is starred then.
    private fun starredIds() = runCatching { userService.obtainMyAccountInfo()?.starKanbanIds }.getOrNull() ?: emptyList<String>()

    // Members and observers come from the member table; admins stay in adminIds; the star is the account's.
    private fun BoardDO.toBoardDTOWithMembers(): BoardDTO {
        val dto = toBoardDTO()
        // starredIds runs once per board, so converting a list asks UserService once for each
        // board.
        dto.isStar = id in starredIds()
        // Rows are grouped by role; roles other than member and observer are not copied here.
        val byRole = boardsDao.findBoardMembers(id, -1)?.groupBy { it.role }
        // memberAIds stays null when there are no member rows or no result, while observerAIds
        // falls back to an empty list.
        dto.memberAIds = byRole?.get("member")?.map { it.accountId }
        dto.observerAIds = byRole?.get("observer")?.map { it.accountId } ?: listOf()
        return dto
    }

    /**
     * A null DAO result becomes an empty list.
     */
    private fun List<BoardDO>?.toBoardDTOs() = this?.map { it.toBoardDTOWithMembers() } ?: emptyList()

    private fun AisleDO.toAisleDTO() = JsonUtils.convert(this, AisleDTO::class.java)

    // Cards joined with their list and board; only cards of unarchived lists and boards.
    private fun queryComplexCards(where: String, vararg args: String): List<ComplexCardDTO> {
        dbManager.selector(CardDO::class.java)
        dbManager.selector(AisleDO::class.java)
        dbManager.selector(BoardDO::class.java)
        // Inner joins drop cards whose list or board row is missing. where adds the caller's
        // filter and args bind its ? marks; e.g. getComplexCard passes c.id = ? with the card id.
        val sql = "select c.*, a.name as aisleName, b.name as boardName, b.color as color from card_table c " +
                "join aisle_table a on c.aisle_id = a.id join board_table b on c.board_id = b.id " +
                "where a.is_archived = 0 and b.is_archived = 0 and $where order by c.position"
        // use closes the cursor after generateComplexCardDTOs has read it, even if that throws.
        return dbManager.database.rawQuery(sql, args).use { it.generateComplexCardDTOs() }
    }

    /**
     * Every stored board, archived or not, in the DAO's order.
     */
    override fun listBoardSummaries(): List<BoardDTO> = dbManager.findAll(BoardDO::class.java).toBoardDTOs()

    /** The recently opened boards, latest first, each with the time it was opened. */
    override fun listAllBoards(): List<BoardDTO> = recentDao.recentKanbans.mapNotNull { recent ->
        boardsDao.findBoard(recent.kanbanId)?.toBoardDTOWithMembers()?.apply { gmtBrowse = recent.time }
    }

    /** The account's starred boards in its star order, archived or not as asked. */
    override fun listBoardsByStatus(isDeleted: Boolean) =
        starredIds().mapNotNull { boardsDao.findBoard(it) }.filter { it.isArchived == isDeleted }.toBoardDTOs()

    /**
     * Same query as listArchivedBoards: true gives archived boards, false unarchived ones.
     */
    override fun listBoards(isDelete: Boolean) = boardsDao.findBoardsByArchived(isDelete).toBoardDTOs()

    override fun listArchivedBoards(isDeleted: Boolean) = boardsDao.findBoardsByArchived(isDeleted).toBoardDTOs()

    /**
     * Boards come as BoardDao.findBoardsByIds returns them; null becomes an empty list.
     */
    override fun listBoardsByIds(boardIds: List<String>) = boardsDao.findBoardsByIds(boardIds).toBoardDTOs()

    /**
     * Unarchived boards whose name contains keyword; keyword goes into the pattern as is, so % and
     * _ inside it act as LIKE wildcards.
     */
    override fun listBoardsOfKanbanGroup(keyword: String): List<BoardDTO> =
        dbManager.selector(BoardDO::class.java).where("name", "LIKE", "%$keyword%")
            .and("is_archived", "=", false).findAll().toBoardDTOs()

    /**
     * The argument is one board id; lists come in the DAO's order, converted through JsonUtils.
     */
    override fun listAisles(boardIds: String) = aisleDao.findAislesByBoardId(boardIds)?.map { it.toAisleDTO() } ?: emptyList()

    override fun listAislesByFlag(boardIds: String, isDelete: Boolean) =
        aisleDao.findAislesByBoardIdAndArchived(boardIds, isDelete)?.map { it.toAisleDTO() } ?: emptyList()

    override fun listCards(aisleId: String) = cardsDao.listCardsInAisle(aisleId)?.map { it.toCardDTO() } ?: emptyList()

    /**
     * Cards with the given archived flag, sorted here by position ascending.
     */
    override fun listCardsByFlag(aisleId: String, isDelete: Boolean) =
        cardsDao.queryAisleCardsByArchive(aisleId, isDelete)?.sortedBy { it.position }?.map { it.toCardDTO() } ?: emptyList()

    /**
     * Every card of the board with the given archived flag, whatever its list, by position.
     */
    override fun listCardsOfAisle(boardId: String, isDelete: Boolean) =
        cardsDao.queryCardsByBoard(boardId, isDelete)?.sortedBy { it.position }?.map { it.toCardDTO() } ?: emptyList()

    /** Cards of the account that are open and have a deadline. */
    override fun listActiveComplexCards() =
        queryComplexCards("c.is_join = 1 and c.is_archived = 0 and c.is_completed = 0 and c.dead_line > 0")

    /** The account's cards, open and completed: my cards lists the open ones and counts the completed. */
    override fun listCachedComplexCards() = queryComplexCards("c.is_join = 1 and c.is_archived = 0")

    /**
     * Completed, unarchived cards with c.is_join set.
     */
    override fun listPendingComplexCards() = queryComplexCards("c.is_join = 1 and c.is_archived = 0 and c.is_completed = 1")

    /** The cards the account created, open and completed, as listCachedComplexCards. */
    override fun listDirtyComplexCards() =
        queryComplexCards("c.creator_id = ? and c.is_archived = 0", serviceToken)

    /**
     * Completed, unarchived cards whose creator_id equals the value bound here.
     */
    override fun listComplexCardsInAllBoards() =
        queryComplexCards("c.creator_id = ? and c.is_archived = 0 and c.is_completed = 1", serviceToken)

    /**
     * Searches unarchived cards whether or not c.is_join is set; the pattern is a bound argument,
     * and % or _ in keyword still act as wildcards.
     */
    override fun listComplexCards(keyword: String) = queryComplexCards("c.is_archived = 0 and c.name like ?", "%$keyword%")

    /** The archived cards of a board. */
    override fun listComplexCardsByBoard(boardId: String) = queryComplexCards("c.board_id = ? and c.is_archived = 1", boardId)

    /**
     * Any card by id, archived or not, but null when its list or board is archived.
     */
    override fun getComplexCard(cardId: String) = queryComplexCards("c.id = ?", cardId).firstOrNull()

    override fun getBoardById(boardId: String) = boardsDao.findBoard(boardId)?.toBoardDTOWithMembers()

    /**
     * Null when the board is missing or its archived flag differs from isDeleted.
     */
    override fun findBoard(boardId: String, isDeleted: Boolean) =
        boardsDao.findBoard(boardId)?.takeIf { it.isArchived == isDeleted }?.toBoardDTOWithMembers()

    /** Whether the account has starred the board (the settings page's star switch). */
    override fun hasBoard(boardId: String) = userService.obtainMyAccountInfo()?.starKanbanIds?.contains(boardId) == true

    /**
     * Ascending by each label's sort field.
     */
    override fun listLabelsOfBoard(boardId: String) =
        boardsDao.findBoardLabels(boardId)?.sortedBy { it.sort }?.map { it.generateBoardLabelDTO() } ?: emptyList()

    override fun findBoardLabel(boardId: String, boardLabelId: String) =
        boardsDao.findBoardLabel(boardId, boardLabelId)?.generateBoardLabelDTO()

    override fun listBoardLabels(boardId: String, labelIds: List<String>) =
        boardsDao.findBoardLabelsByIds(boardId, labelIds)?.map { it.generateBoardLabelDTO() } ?: emptyList()

    override fun getCard(cardId: String) = cardsDao.findCard(cardId)?.toCardDTO()

    /**
     * getCard plus its cover; coverAttachmentDTO is null when coverId is null or no attachment
     * matches.
     */
    override fun getCardDetail(cardId: String) = getCard(cardId)?.apply {
        coverAttachmentDTO = coverId?.let { cardsDao.findAttachment(cardId, it)?.toAttachmentDTO() }
    }

    override fun getAttachment(cardId: String, attachmentId: String) =
        cardsDao.findAttachment(cardId, attachmentId)?.toAttachmentDTO()

    /** The check items of one to-do list of the card. */
    override fun listCardToDos(cardId: String?, todoId: String?): MutableList<CardToDoDTO> {
        // A null id gives a new empty list; the result is mutable for the caller.
        if (cardId == null || todoId == null) return mutableListOf()
        return cardsDao.findTodo(cardId, todoId)?.map { JsonUtils.convert(it, CardToDoDTO::class.java) }?.toMutableList()
            ?: mutableListOf()
    }

    override fun findCardToDo(cardId: String, todoId: String) =
        cardsDao.findCardToDo(cardId, todoId)?.let { JsonUtils.convert(it, CardToDoDTO::class.java) }

    override fun listCardRelations(cardId: String) =
        relationDao.findCardRelations(cardId)?.map { it.toCardRelationDTO() } ?: emptyList()

    /**
     * Counts the card's relation rows, not cards.
     */
    override fun countCards(cardId: String) = relationDao.countCardRelations(cardId)

    /**
     * Counts the cards in the list with this id.
     */
    override fun countCardsByBoard(aisleId: String) = cardsDao.countCardsInAisle(aisleId)

    override fun countBoardMembers(boardId: String) = boardsDao.countBoardMembers(boardId)

    /**
     * Counts the board's lists that have the given archived flag.
     */
    override fun countBoards(boardId: String, isArchived: Boolean) = aisleDao.countAisles(boardId, isArchived)

    /**
     * Unarchived lists only, as countBoards with false.
     */
    override fun countAisles(boardId: String) = aisleDao.countAisles(boardId, false)

    /**
     * A mutable copy; null from the DAO gives an empty list.
     */
    override fun listBoardMembers(boardId: String): MutableList<BoardMemberDO> =
        boardsDao.findBoardMembers(boardId, -1)?.toMutableList() ?: mutableListOf()

    /**
     * Board member ids from BoardDao; top12 is passed through as is.
     */
    override fun listCardIds(boardId: String, top12: Boolean) = boardsDao.listBoardMemberIds(boardId, top12) ?: emptyList()

    override fun listBoardIds() = boardsDao.listBoardIds() ?: emptyList()

    override fun listBoardIdsByFlag(isDelete: Boolean) = boardsDao.listBoardIdsByArchived(isDelete) ?: emptyList()

    override fun getAisle(aisleId: String) = aisleDao.findAisle(aisleId)?.toAisleDTO()

    override fun getKanbanGroup(groupId: String) = groupDao.findGroup(groupId)?.toKanbanGroupDTO()

    /** The group the board is filed in; null when it is in no group. */
    override fun findKanbanGroup(boardId: String) = groupDao.listGroups()
        ?.firstOrNull { it.id != "no_group_id" && it.kanbanIds?.contains(boardId) == true }?.toKanbanGroupDTO()

    /** The groups, highest position first. */
    override fun listKanbanGroups() = groupDao.listGroups()?.sortedByDescending { it.position }?.map { it.toKanbanGroupDTO() } ?: emptyList()

    /** A group given without its boards keeps the boards already stored for it. */
    override fun insertOrReplaceKanbanGroups(groups: List<KanbanGroupDTO>) {
        // Only a null kanbanIds falls back, not an empty one: sending g1 with null keeps stored
        // [b1, b2], sending [] saves g1 with no boards, and an unknown group sent with null gets
        // none.
        groupDao.saveGroups(groups.map { group ->
            val ids = group.kanbanIds ?: groupDao.findGroup(group.id)?.kanbanIds ?: emptyList()
            // Copied into a new StringList, the list type KanbanGroupDO stores.
            KanbanGroupDO(group.id, group.position, group.name, group.gmtCreate, StringList().apply { addAll(ids) })
        })
    }

    override fun deleteKanbanGroup(groupId: String) {
        groupDao.deleteGroup(groupId)
    }

    override fun saveGroupInfo(groupInfo: GroupInfo) {
        groupDao.saveGroup(groupInfo.toKanbanGroupDO())
    }

    override fun updateGroupInfo(groupInfo: GroupInfo) {
        groupDao.updateGroup(groupInfo.toKanbanGroupDO())
    }

    /** Files the board in the group (no group for an unknown id) at the given index. */
    override fun updateCardPosition(groupId: String, boardId: String, position: Int) {
        // Falls back to the stored no_group_id group, then to a new one with position -1 and no
        // boards.
        val group = groupDao.findGroup(groupId) ?: groupDao.findGroup("no_group_id")
        ?: KanbanGroupDO("no_group_id", -1L, "", -1L, StringList())
        // remove inside filter has a side effect: the board leaves every other group that held it,
        // and only those groups are saved again.
        groupDao.listGroups()?.filter { it.id != group.id && it.kanbanIds?.remove(boardId) == true }
            ?.forEach { groupDao.saveGroup(it) }
        val ids = group.kanbanIds ?: StringList()
        ids.remove(boardId)
        // Clamped insert: with [a, b, c], moving c to 5 removes it, clamps 5 to 2 and gives [a, b,
        // c]; position -1 puts it first.
        ids.add(position.coerceIn(0, ids.size), boardId)
        group.kanbanIds = ids
        groupDao.saveGroup(group)
    }

    override fun getCardCommentDraft(cardId: String, parentId: String?): CardCommentDraftVO? =
        draftDao.findCardCommentDraft(cardId, parentId)?.toCardCommentDraftVO()

    /** Keeps the draft of a comment (a reply when commentId is set); no content drops it. */
    override fun saveComment(commentId: String?, cardId: String?, content: CommentContent?) {
        // Without a card id nothing is kept or dropped.
        if (cardId == null) return
        if (content == null) {
            draftDao.deleteCardCommentDraft(cardId, commentId)
        } else {
            draftDao.saveCardCommentDraft(CardCommentDraftDO.build(cardId, commentId, content))
        }
    }

    override fun updateCardTitle(cardId: String?, name: String?) {
        // A null id or missing card changes nothing; a null name is stored as null.
        cardsDao.findCard(cardId ?: return)?.let {
            it.name = name
            cardsDao.saveCard(it)
        }
    }

    override fun updateBoard(board: BoardDTO) {
        // Same as saveBoard.
        saveBoard(board)
    }

    override fun saveBoard(board: BoardDTO) {
        // A null id saves nothing; an unknown id starts a new row. Fields not set below keep their
        // stored values, or BoardDO's defaults on a new row.
        val bdo = boardsDao.findBoard(board.id ?: return) ?: BoardDO().apply { id = board.id }
        bdo.name = board.name
        bdo.describe = board.describe
        bdo.themeColor = board.themeColor
        bdo.isArchived = board.isArchived
        bdo.shareEnable = board.shareEnable
        bdo.blockade = board.blockade
        bdo.protection = board.protection
        bdo.creatorId = board.creatorId
        // A new StringList copy, so later changes to the DTO's list do not reach the row.
        bdo.adminIds = StringList().apply { addAll(board.adminIds) }
        bdo.gmtCreate = board.gmtCreate
        bdo.gmtModify = board.gmtModify
        bdo.gmtAisleModify = board.gmtAisleModify
        bdo.gmtSyncActivity = board.gmtSyncActivity
        bdo.gmtSyncCard = board.gmtSyncCard
        bdo.gmtBrowse = board.gmtBrowse
        boardsDao.saveBoard(bdo)
    }

    override fun saveAisle(localKanbanId: String, aisle: Aisle): AisleDTO? {
        val ado = AisleDO().apply {
            id = aisle.id
            name = aisle.name
            // The list is filed under localKanbanId, not under a board id from aisle.
            boardId = localKanbanId
            position = aisle.position
            isArchived = aisle.archived
            gmtModify = aisle.gmtModify
        }
        // The DTO comes back only when the DAO reports the save succeeded; otherwise null.
        return if (aisleDao.saveAisle(ado)) ado.toAisleDTO() else null
    }

    override fun deleteAisle(aisleId: String) {
        aisleDao.findAisle(aisleId)?.let { aisle ->
            cardsDao.listCardsInAisle(aisle.id)?.forEach { clearCardCache(it.id) }
            aisleDao.deleteAisle(aisle.boardId, aisle.id)
        }
    }

    /** Removes the to-do list from its card, with its check items. */
    override fun deleteTodo(cardId: String, todoId: String) {
        cardsDao.findCard(cardId)?.let { card ->
            if (card.todoIds?.remove(todoId) == true) cardsDao.saveCard(card)
        }
        // These run even when the card row is missing, so to-do rows of the id still go.
        cardsDao.deleteCardToDo(cardId, todoId)
        cardsDao.deleteCardToDoLink(cardId, todoId)
    }

    override fun deleteCheckItem(cardId: String, todoId: String, checkId: String) {
        cardsDao.deleteCheckItem(cardId, todoId, checkId)
    }

    /**
     * Removes the card row and each row keyed by its id: attachments, to-dos, activities and
     * relations.
     */
    override fun clearCardCache(cardId: String) {
        cardsDao.deleteCard(cardId)
        cardsDao.deleteAttachmentsByCard(cardId)
        cardsDao.deleteTodosByCard(cardId)
        activityDao.deleteActivitiesByCard(cardId)
        relationDao.deleteRelationsByCard(cardId)
    }

    /** Drops the board with its lists, cards, labels, members, theme and activities. */
    override fun removeBoardCache(boardId: String) {
        // Cards are looked up by board and cleared first, while their rows still exist; the board
        // row goes last.
        cardsDao.findCardsByBoardId(boardId)?.forEach { clearCardCache(it.id) }
        aisleDao.deleteAislesByBoardId(boardId)
        boardsDao.deleteBoardLabels(boardId)
        boardsDao.deleteBoardMembers(boardId)
        boardsDao.deleteBoardTheme(boardId)
        activityDao.deleteByBoardId(boardId)
        // The board also leaves the recently opened list.
        recentDao.deleteRecentKanban(boardId)
        boardsDao.deleteBoard(boardId)
    }

    /** Updates the member's role, with the board's admins kept in step as the converter keeps them, and gives the board as it then stands. */
    override fun findBoardByKey(boardId: String, accountId: String, role: String): BoardDTO? {
        boardsDao.findBoard(boardId)?.let {
            // Remove then re-add: making an admin admin again moves it to the end rather than
            // adding a second entry; any other role removes it.
            it.adminIds.remove(accountId)
            if (role == "admin") it.adminIds.add(accountId)
            boardsDao.saveBoard(it)
        }
        // Runs even when the board row is missing; the result is then null.
        boardsDao.updateBoardMemberRole(boardId, accountId, role)
        return getBoardById(boardId)
    }

    override fun listUsers(userIds: MutableList<String>): MutableList<UserDTO> =
        userService.obtainUsersSync(userIds)?.toMutableList() ?: mutableListOf()

    /** Stores the board with its labels, members, theme and lists, keeping its local sync times. */
    override fun convertKanban(kanban: Kanban?): BoardDTO? {
        kanban ?: return null
        // The stored row, if any, supplies the local sync and browse times.
        val stored = boardsDao.findBoard(kanban.id)
        val bdo = kanban.toBoardDO()
        // Copied over whatever toBoardDO set, so storing kanban again does not reset them.
        stored?.let {
            bdo.gmtSyncCard = it.gmtSyncCard
            bdo.gmtSyncActivity = it.gmtSyncActivity
            bdo.gmtBrowse = it.gmtBrowse
        }
        boardsDao.saveBoard(bdo)
        // Labels and members are deleted before saving, so ones no longer in kanban disappear.
        boardsDao.deleteBoardLabels(kanban.id)
        boardsDao.saveBoardLabels(kanban.toBoardLabelDOs())
        boardsDao.deleteBoardMembers(kanban.id)
        boardsDao.saveBoardMembers(kanban.toBoardMemberDOs())
        // Theme and lists are saved without a delete first; stored lists absent from kanban stay.
        boardsDao.saveBoardTheme(kanban.toBoardTheme())
        aisleDao.saveAisles(kanban.toAisleDOs())
        // Read back so the result carries the star flag and member ids.
        return getBoardById(kanban.id)
    }

    /**
     * A null response gives null; boards that read back as null are dropped.
     */
    override fun convertKanbans(response: List<Kanban>?): MutableList<BoardDTO>? =
        response?.mapNotNull { convertKanban(it) }?.toMutableList()

    /** Stores the card with its attachments, to-dos and relations. */
    override fun convertCard(card: Card): CardDTO {
        val cdo = card.toCardDO(serviceToken)
        // The card row is saved, then attachments, to-dos and relations are each deleted and saved
        // again from card.
        cardsDao.saveCard(cdo)
        cardsDao.deleteAttachmentsByCard(card.id)
        cardsDao.saveAttachments(card.toAttachmentDOs())
        cardsDao.deleteTodosByCard(card.id)
        cardsDao.saveTodos(card.toTodoListDOs())
        relationDao.deleteRelationsByCard(card.id)
        relationDao.saveCardRelations(card.toCardRelationDOList())
        // Built from the row just saved, without reading it back.
        return cdo.toCardDTO()
    }

    /**
     * Stores each card in order; an exception from one stops the rest.
     */
    override fun convertCards(cards: List<Card>) = cards.map { convertCard(it) }

    /** The label colours, from the bundled label colour config. */
    override fun listBoardVersions(): MutableList<Int> =
        BoardLabelColorConfig.getDefaultInstance().boardLabelColors?.map { Color.parseColor(it) }?.toMutableList()
            ?: mutableListOf()

    /** The board colours are free; the light and dark ones are paid. */
    override fun listBoardThemes(): MutableList<BoardThemeDTO> {
        val free = ThemeColors.boardColors.map { theme(it, false) }
        val paid = (ThemeColors.lightColors + ThemeColors.darkColors).map { theme(it, true) }
        // Free colours come first; distinct() keeps the first of any entries that BoardThemeDTO's
        // equals finds equal.
        return (free + paid).distinct().toMutableList()
    }

    private fun theme(color: String, pay: Boolean) = BoardThemeDTO().apply {
        // parseColor throws IllegalArgumentException on a string it cannot parse, so one bad entry
        // fails the whole list.
        this.color = Color.parseColor(color)
        isPay = pay
    }
}
