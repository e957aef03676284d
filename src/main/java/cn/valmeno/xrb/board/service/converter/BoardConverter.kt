/*
 * Turns incoming kanban push messages into local database changes and event-bus notifications.
 * Each handler looks the board up through boardsDao. Most handlers act only when the board is
 * stored locally and the incoming value differs from the stored one; they then save the change and
 * post a BoardEvent, BoardSyncState, BoardLabelEvent or BoardEntry. Board events carry a DTO built
 * by toBoardDTOWithMembers, which adds the star flag and the member and observer lists read back
 * from the DAO. When a board is missing or must be refreshed, fetchBoardFromServer loads it with a
 * blocking request inside a ThreadHelper task, and every handler returns false.
 */
package cn.valmeno.xrb.board.service.converter

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.event.BoardEntry
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardLabelEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.model.generateBoardLabelDTO
import cn.valmeno.xrb.board.service.model.toBoardDTO
import cn.valmeno.xrb.board.service.model.db.BoardDO
import cn.valmeno.xrb.board.service.model.db.BoardLabelDO
import cn.valmeno.xrb.board.service.model.db.BoardMemberDO
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_BLOCKADE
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
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_TRASH_DELETE
import im.valmeno.xrb.msg.mo.kanban.KanbanArchivedUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanBlockadeMO
import im.valmeno.xrb.msg.mo.kanban.KanbanCreateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KanbanDescUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelCreateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberAddMO
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberRoleUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanProtectionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanRestoreMO
import im.valmeno.xrb.msg.mo.kanban.KanbanShareEnableUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanSyncMO
import im.valmeno.xrb.msg.mo.kanban.KanbanThemeUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanTrashDeleteMO

/**
 * @ Description 支持处理看板相关的MO转换
 */
class BoardConverter(tag: String) : BaseConverter(tag) {

    /**
     * Resolved on first use through ServiceRouter with serviceToken; used here to clear a board
     * locally and to read kanban groups.
     */
    private val boardService: BoardService by lazy {
        ServiceRouter.getService(serviceToken, BoardService::class.java)
    }
    /**
     * Resolved lazily the same way; supplies the account info read for star flags and the
     * self-info sync done on restore.
     */
    private val userService: UserService by lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }

    /**
     * Loads a board through a blocking execute() call, so every caller runs it inside
     * ThreadHelper.execute. A null body or null payload is thrown and, like any other exception,
     * caught, logged and turned into null, so callers simply skip their event.
     */
    private fun fetchBoardFromServer(boardId: String): BoardDTO? {
        return try {
            val baseRes = boardApi.getKanban(boardId).execute().body()
            val kanban = (baseRes ?: throw APIServerException("BaseRes is null.")).checkError()
                ?: throw DataException("BaseRes kanban data is null.")
            // Joins members and observers: memberAIds [A, B] plus observerAIds [C] gives [A, B,
            // C], and with no observer list only the members are used. serviceToken is looked up
            // in this list as an account id, so if it is D the board is only converted to a DTO.
            val memberIds = kanban.run {
                observerAIds?.let {
                    memberAIds + it
                } ?: memberAIds
            }
            // Only boards the current account belongs to are stored locally
            if (memberIds.indexOf(serviceToken) == -1) {
                kanban.toBoardDTO()
            } else {
                dbOperationService.convertKanban(kanban)
            }
        } catch (e: Exception) {
            QtLog.logError("obtainBoardFromServer error,msg is ${e.localizedMessage}")
            null
        }
    }

    /**
     * False when no account info is available or its star list is empty; otherwise true only if
     * boardId is in starKanbanIds. It is called for every DTO built here, so the account is read
     * each time.
     */
    private fun isKanbanStarred(boardId: String): Boolean {
        val user = userService.obtainMyAccountInfo()
        return user != null && user.starKanbanIds.isNotEmpty() && user.starKanbanIds.indexOf(boardId) != -1
    }

    /**
     * Acts only on a locally stored board whose name differs from the message, so a repeated
     * message posts no duplicate event. The DTO is built after saving, so the event shows the new
     * name.
     */
    fun handleKanbanNameUpdate(key: String, mo: KanbanNameUpdateMO): Boolean {
        boardsDao.findBoard(mo.id)?.takeIf { it.name != mo.name }?.apply {
            name = mo.name
            boardsDao.saveBoard(this)
            val boardDTO = this.toBoardDTOWithMembers()
            eventBusService.post(BoardEvent(CMD_KANBAN_NAME_UPDATE, boardDTO))
        }
        return false
    }

    /**
     * Same pattern as the name update, comparing the description.
     */
    fun handleKanbanDescUpdate(key: String, mo: KanbanDescUpdateMO): Boolean {
        boardsDao.findBoard(mo.id)?.takeIf { it.describe != mo.describe }?.apply {
            describe = mo.describe
            boardsDao.saveBoard(this)
            val boardDTO = this.toBoardDTOWithMembers()
            eventBusService.post(BoardEvent(CMD_KANBAN_DESC_UPDATE, boardDTO))
        }
        return false
    }

    /**
     * Same pattern. The message color is converted with toInt() both for the comparison and for
     * the stored themeColor, so both sides compare as Int.
     */
    fun handleKanbanThemeUpdate(key: String, mo: KanbanThemeUpdateMO): Boolean {
        boardsDao.findBoard(mo.id)?.takeIf { it.themeColor != mo.theme.color.toInt() }?.apply {
            themeColor = mo.theme.color.toInt()
            boardsDao.saveBoard(this)
            val boardDTO = this.toBoardDTOWithMembers()
            eventBusService.post(BoardEvent(CMD_KANBAN_THEME_UPDATE, boardDTO))
        }
        return false
    }

    /**
     * Synchronized on this converter, so two archive messages cannot interleave their board and
     * card writes. The xor holds only when the stored and incoming flags differ: stored false with
     * incoming true applies, while true with true does nothing.
     */
    @Synchronized
    fun handleKanbanArchivedUpdate(key: String, mo: KanbanArchivedUpdateMO): Boolean {
        boardsDao.findBoard(mo.id)?.let {
            if (it.isArchived xor mo.archived) {//冲突
                it.isArchived = mo.archived
                if (mo.archived) {
                    // Archiving clears repeatMethod on every card of the board and saves them in
                    // one batch. Unarchiving leaves the cards untouched, so cleared repeat
                    // settings are not put back.
                    cardsDao.findCardsByBoardId(mo.id)?.let { cardList ->
                        cardList.forEach { card ->
                            card.repeatMethod = null
                        }
                        cardsDao.saveCards(cardList)
                    }
                }
                boardsDao.saveBoard(it)
                val boardDTO = it.toBoardDTOWithMembers()
                eventBusService.post(BoardEvent(CMD_KANBAN_ARCHIVED_UPDATE, boardDTO))
            }
        } ?: run {
            QtLog.logError("can not get board info from db,boardId is ${mo.id}")
        }
        return false
    }

    /**
     * Local removal goes through BoardService.clearBoard rather than boardsDao.
     */
    private fun deleteBoardRecord(boardId: String) {
        boardService.clearBoard(boardId)
    }

    /**
     * 删除看板
     */
    fun handleKanbanDelete(key: String, mo: KanbanDeleteMO): Boolean {
        // The DTO is built before clearing because toBoardDTOWithMembers reads members from
        // boardsDao, so the event carries the members as they were before clearBoard runs.
        boardsDao.findBoard(mo.id)?.apply {
            val boardDTO = toBoardDTOWithMembers()
            deleteBoardRecord(mo.id)
            eventBusService.post(BoardEvent(CMD_KANBAN_DELETE, boardDTO))
            QtLog.logError("删除看板")
        }
        return false
    }

    /**
     * 移除看板成员
     */
    fun handleKanbanMemberDelete(key: String, mo: KanbanMemberDeleteMO): Boolean {
        // Nothing happens when the board is not stored locally.
        boardsDao.findBoard(mo.id)?.let {
            // When the removed account is the current one, the whole board is cleared instead of
            // just the member row. isLoaded ends up true, since the comparison below always holds
            // in this branch.
            if (mo.accountId == serviceToken) {
                deleteBoardRecord(mo.id)
                val boardSyncState = BoardSyncState(CMD_KANBAN_MEMBER_DELETE, mo.id, mo.accountId)
                boardSyncState.isLoaded = mo.accountId == serviceToken
                eventBusService.post(boardSyncState)
            } else {
                // For another account, work happens only if it is in the board's member id list,
                // so a repeated removal posts no second event. Besides the member row, the account
                // is taken out of each card's memberAIds, and only cards that held it are saved.
                // isLoaded is false on this path.
                val boardMemberIds = boardsDao.listBoardMemberIds(mo.id, false)
                boardMemberIds?.takeIf {
                    it.indexOf(mo.accountId) != -1
                }?.apply {
                    boardsDao.deleteBoardMember(mo.id, mo.accountId)
                    cardsDao.findCardsByBoardId(mo.id)?.forEach { card ->
                        card.memberAIds?.takeIf {
                            it.contains(mo.accountId)
                        }?.run {
                            remove(mo.accountId)
                            cardsDao.saveCard(card)
                        }
                    }
                    val boardSyncState = BoardSyncState(CMD_KANBAN_MEMBER_DELETE, mo.id, mo.accountId)
                    boardSyncState.isLoaded = mo.accountId == serviceToken
                    eventBusService.post(boardSyncState)
                }
            }
        }
        return false
    }

    /**
     * 添加看板成员
     */
    fun handleKanbanMemberAdd(key: String, mo: KanbanMemberAddMO): Boolean {
        // A locally stored board gets a new member row only if the id list is null or lacks the
        // account. With ids [A, B] and account C, a BoardMemberDO keyed by board and account is
        // written with the invite role and the current time. adminIds is not touched here.
        boardsDao.findBoard(mo.id)?.apply {
            val boardMemberIds = boardsDao.listBoardMemberIds(mo.id, false)
            if (boardMemberIds?.indexOf(mo.accountId) ?: -1 == -1) {
                val boardMember = BoardMemberDO().apply {
                    this.id = BoardMemberDO.generatePrimaryKey(mo.id, mo.accountId)
                    this.boardId = mo.id
                    this.accountId = mo.accountId
                    this.joinTime = AppContext.currentTime
                    this.role = mo.inviteRole
                }
                boardsDao.replaceBoardMember(boardMember)
                val boardSyncState = BoardSyncState(CMD_KANBAN_MEMBER_ADD, mo.id, mo.accountId)
                boardSyncState.role = mo.inviteRole
                eventBusService.post(boardSyncState)
            }
        } ?: run {
            // An unknown board is fetched on a background thread, which stores it when the current
            // account is a member. The event is posted only if the fetch returns a board.
            ThreadHelper.execute {
                this.fetchBoardFromServer(mo.id)?.apply {
                    val boardSyncState = BoardSyncState(CMD_KANBAN_MEMBER_ADD, mo.id, mo.accountId)
                    boardSyncState.role = mo.inviteRole
                    eventBusService.post(boardSyncState)
                }
            }
        }
        return false
    }

    /**
     * 添加面板标签
     */
    fun handleKanbanLabelCreate(key: String, mo: KanbanLabelCreateMO): Boolean {
        // Builds the label row with a primary key made from the board and label id, then saves it.
        // Nothing checks for an existing label, so a repeated message saves again and posts
        // another event.
        boardsDao.findBoard(mo.id)?.let {
            val boardLabel = BoardLabelDO().apply {
                id = BoardLabelDO.generatePrimaryKey(mo.id, mo.labelId)
                boardId = mo.id
                labelId = mo.labelId
                name = mo.labelName
                color = mo.labelColor.toInt()
            }
            boardsDao.saveBoardLabel(boardLabel)
            eventBusService.post(
                    BoardLabelEvent(mo.id,
                            CMD_KANBAN_LABEL_CREATE,
                            boardLabel.generateBoardLabelDTO())
            )
        }

        return false
    }

    /**
     * 删除面板标签
     */
    fun handleKanbanLabelDelete(key: String, mo: KanbanLabelDeleteMO): Boolean {
        // Deletes only when the label exists locally. In the event DTO the name comes from the
        // message, while color resolves to the stored label's color, the innermost apply receiver.
        boardsDao.findBoard(mo.id)?.apply {
            boardsDao.findBoardLabel(mo.id, mo.labelId)?.apply {
                boardsDao.deleteBoardLabel(mo.id, mo.labelId)
                eventBusService.post(
                        BoardLabelEvent(
                                mo.id,
                                CMD_KANBAN_LABEL_DELETE,
                                BoardLabelDTO(mo.labelId, mo.labelName, color)
                        )
                )
            }
        }
        return false
    }

    /**
     * 修改面板标签
     */
    fun handleKanbanLabelUpdate(key: String, mo: KanbanLabelUpdateMO): Boolean {
        // Same steps as label creation with a different command, so an update for a label not yet
        // stored also saves it.
        boardsDao.findBoard(mo.id)?.apply {
            val boardLabel = BoardLabelDO().apply {
                id = BoardLabelDO.generatePrimaryKey(mo.id, mo.labelId)
                boardId = mo.id
                labelId = mo.labelId
                name = mo.labelName
                color = mo.labelColor.toInt()
            }
            boardsDao.saveBoardLabel(boardLabel)
            eventBusService.post(
                    BoardLabelEvent(
                            mo.id,
                            CMD_KANBAN_LABEL_UPDATE,
                            boardLabel.generateBoardLabelDTO()
                    )
            )
        }

        return false
    }

    /**
     * 修改看板分享权限
     */
    fun handleKanbanShareEnableUpdate(key: String, mo: KanbanShareEnableUpdateMO): Boolean {
        // Applies only when the stored and incoming share flags differ, as tested by xor.
        boardsDao.findBoard(mo.id)?.takeIf {
            it.shareEnable xor mo.shareEnable
        }?.let {
            it.shareEnable = mo.shareEnable
            boardsDao.saveBoard(it)
            val boardDTO = it.toBoardDTOWithMembers()
            eventBusService.post(BoardEvent(CMD_KANBAN_SHARE_ENABLE_UPDATE, boardDTO))
        }
        return false
    }

    /**
     * 黑灰名单更新
     */
    fun handleKanbanBlockadeUpdate(key: String, mo: KanbanBlockadeMO): Boolean {
        // Looked up by kanbanId rather than id; otherwise the same differs-then-save pattern.
        boardsDao.findBoard(mo.kanbanId)?.takeIf {
            it.blockade xor mo.blockade
        }?.apply {
            blockade = mo.blockade
            boardsDao.saveBoard(this)
            val boardDTO = toBoardDTOWithMembers()
            eventBusService.post(BoardEvent(CMD_KANBAN_BLOCKADE, boardDTO))
        }
        return false
    }

    /**
     * 同步看板
     */
    fun handleKanbanSync(key: String, mo: KanbanSyncMO): Boolean {
        // Unlike creation, the board is fetched again even when it is stored locally. A BoardEntry
        // is posted for whatever the server returns, including boards not kept locally.
        QtLog.logError("handleKanbanSyncMO,boardId:${mo.id}")
        ThreadHelper.execute {
            this.fetchBoardFromServer(mo.id)?.apply {
                eventBusService.post(BoardEntry(this))
            }
        }
        return false
    }

    /**
     * 新创建看板
     */
    fun handleKanbanCreate(key: String, mo: KanbanCreateMO): Boolean {
        QtLog.logError("handleKanbanCreateMO,boardId:${mo.id}")
        // Fetches only when the board is not yet stored, so a duplicate create message for a known
        // board posts nothing.
        boardsDao.findBoard(mo.id) ?: run {
            ThreadHelper.execute {
                this.fetchBoardFromServer(mo.id)?.apply {
                    eventBusService.post(BoardEntry(this))
                }
            }
        }
        return false
    }

    /**
     * 看板成员角色更新
     */
    fun handleKanbanMemberRoleUpdate(key: String, mo: KanbanMemberRoleUpdateMO): Boolean {
        boardsDao.findBoard(mo.id)?.let { boardDO ->
            val boardMemberDO = boardsDao.findBoardMember(mo.id, mo.accountId)
            // Runs when the member row is missing or its role differs. 'admin' adds the account to
            // adminIds once, while 'member' and 'observer' take it out, and both update the member
            // table role. Any other role string changes nothing but still posts the event.
            if (boardMemberDO == null || boardMemberDO.role != mo.role) {
                when (mo.role) {
                    "admin" -> {
                        if (!boardDO.adminIds.contains(mo.accountId)) {
                            boardDO.adminIds.add(mo.accountId)
                            boardsDao.saveBoard(boardDO)
                        }
                        //变更member表
                        boardsDao.updateBoardMemberRole(mo.id, mo.accountId, mo.role)
                    }
                    "member", "observer" -> {
                        if (boardDO.adminIds.contains(mo.accountId)) {
                            boardDO.adminIds.remove(mo.accountId)
                            boardsDao.saveBoard(boardDO)
                        }
                        boardsDao.updateBoardMemberRole(mo.id, mo.accountId, mo.role)
                    }
                }
                val boardDTO = boardDO.toBoardDTOWithMembers()
                eventBusService.post(BoardEvent(CMD_KANBAN_MEMBER_ROLE_UPDATE, boardDTO))
            }
        }
        return false
    }

    /**
     * 更新回收站
     */
    fun handleKanbanTrashDelete(key: String, mo: KanbanTrashDeleteMO): Boolean {
        // Reads and writes nothing locally; the event carries a DTO with only the id set.
        eventBusService.post(BoardEvent(CMD_KANBAN_TRASH_DELETE, BoardDTO().apply {
            id = mo.id
        }))
        return false
    }

    /**
     * 看板还原
     */
    fun handleKanbanRestore(key: String, mo: KanbanRestoreMO): Boolean {
        QtLog.logError("handleKanbanRestoreMO,name:${mo.name}")
        // The restore event is posted at once with an id-only DTO, before the board is reloaded.
        eventBusService.post(BoardEvent(CMD_KANBAN_RESTORE, BoardDTO().apply {
            id = mo.id
        }))

        // In the background the board is fetched again and the own account is resynced, and a star
        // event is posted if the board is starred. isStar is then read again from the account
        // info.
        ThreadHelper.execute {
            val board = this.fetchBoardFromServer(mo.id)
            board?.let {
                userService.syncUserSelfInfo()?.run {
                    if (starKanbanIds.contains(mo.id))
                        eventBusService.post(BoardStarUpdateEvent(mo.id, true))
                }
                board.isStar = isKanbanStarred(mo.id)
                val kanbanGroups = boardService.getKanbanGroups()
                if (!board.isArchived) {
                    var kanbanGroup: KanbanGroupDTO? = null
                    // Picks the first group, other than the one with id no_group_id, whose
                    // kanbanIds contains the board. With groups g1 [x] and g2 [y, z], board z goes
                    // under g2; with no match the entry uses ID_NO_GROUP. An archived board gets
                    // an archive update event instead.
                    kanbanGroups.filter { it.id != "no_group_id" }.forEach {
                        (it.kanbanIds ?: listOf()).apply {
                            if (kanbanGroup == null && contains(mo.id)) {
                                kanbanGroup = it
                            }
                        }
                    }
                    kanbanGroup?.run {
                        eventBusService.post(BoardEntry(board, id))
                    } ?: run {
                        eventBusService.post(BoardEntry(board, "ID_NO_GROUP"))
                    }
                } else {
                    eventBusService.post(BoardEvent(CMD_KANBAN_ARCHIVED_UPDATE, board))
                }
                // Returning here skips the error log, so the log is reached when the fetch yields
                // null.
                if (kanbanGroups != null) {
                    return@execute
                }
            }
            QtLog.logError("handleKanbanRestoreMO,get kanban error")
        }
        return false
    }

    fun handleKanbanProtectionUpdate(key: String, mo: KanbanProtectionUpdateMO): Boolean {
        boardsDao.findBoard(mo.kanbanId)?.takeIf {
            it.protection xor mo.protection
        }?.apply {
            protection = mo.protection
            boardsDao.saveBoard(this)
            val boardDTO = this.toBoardDTOWithMembers()
            eventBusService.post(BoardEvent(CMD_KANBAN_PROTECTION_UPDATE, boardDTO))
        }
        return false
    }


    /**
     * Groups all board members by role. Rows A admin, B member, C member and D observer give
     * memberAIds [B, C] and observerAIds [D], and admins appear in neither list. memberAIds stays
     * null when no one has the role member, while observers default to an empty list.
     */
    private fun BoardDO.toBoardDTOWithMembers(): BoardDTO {
        val boardDO = this
        val boardDTO = boardDO.toBoardDTO()
        boardDTO.isStar = isKanbanStarred(boardDO.id)
        val boardMembers = boardsDao.findBoardMembers(boardDO.id, -1)
        val boardMemberMap = boardMembers?.groupBy { it.role }
        val members = boardMemberMap?.get("member")?.map { it.accountId }
        val observers = boardMemberMap?.get("observer")?.map { it.accountId }
        boardDTO.memberAIds = members as ArrayList<String>?
        boardDTO.observerAIds = observers ?: listOf()
        return boardDTO
    }
}
