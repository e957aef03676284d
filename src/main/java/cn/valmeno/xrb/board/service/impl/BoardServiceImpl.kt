/*
 * Implements the board service by pulling boards, cards, kanban groups and recent kanbans from the
 * HTTP sync endpoints, storing them through the DB operation service, the DAOs and a key-value
 * store, and returning the converted DTOs. Every collaborator is resolved lazily through
 * ServiceRouter with serviceToken, so init(token) must run before any member that touches one of
 * them. The paged sync loops take their next cursor from the gmtModify of the last item of each
 * page. They persist that cursor either in the key-value store or on the board record, and keep
 * requesting while the server reports more. observeBoardFlags runs the board and card syncs on the
 * IO scheduler and zips their results into two non-empty flags delivered on the main thread.
 */
package cn.valmeno.xrb.board.service.impl

import android.content.Context
import android.text.TextUtils

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.service.api.KanbanSyncApi
import cn.valmeno.xrb.board.service.dao.BoardDao
import cn.valmeno.xrb.board.service.dao.KanbanGroupDao
import cn.valmeno.xrb.board.service.dao.RecentKanbanDao
import cn.valmeno.xrb.board.service.model.toKanbanGroupDO
import cn.valmeno.xrb.board.service.model.toKanbanGroupDTO
import cn.valmeno.xrb.board.service.model.db.KanbanGroupDO
import cn.valmeno.xrb.board.service.model.db.RecentKanbanDO
import cn.valmeno.xrb.board.service.model.db.toRecentKanbanDO
import cn.zenranix.socket.sdk.BoardSendMessageService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.http.kanban.RecentKanban

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

@Route(path = "/service/board/index")
class BoardServiceImpl : BoardService {

    /**
     * Set only by init(token). Each lazy collaborator reads it on first access, so touching one
     * earlier throws UninitializedPropertyAccessException; deleteBoard also compares it against
     * the board's member id lists.
     */
    private lateinit var serviceToken: String

    private val dbService: DBService by lazy {
        ServiceRouter.getService(serviceToken, DBService::class.java)
    }
    private val kvService by lazy {
        ServiceRouter.getService(serviceToken, KVService::class.java)
    }
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }
    private val boardSyncApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(KanbanSyncApi::class.java)
    }
    private val boardApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(KanbanApi::class.java)
    }

    /**
     * All three DAOs share the database manager of the lazily resolved DBService, so the first DAO
     * access also resolves DBService.
     */
    private val groupDao by lazy { KanbanGroupDao(dbService.dbManager) }
    private val recentDao by lazy { RecentKanbanDao(dbService.dbManager) }
    private val boardsDao by lazy { BoardDao(dbService.dbManager) }

    private val mBoardMessageService: BoardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }

    /**
     * Does nothing; the token passed to init(token) is what the lazy collaborators need.
     */
    override fun init(context: Context) {}

    override fun observeBoardFlags(): Observable<Pair<Boolean, Boolean>> {
        // zip pairs the single list each source emits, so it emits once after both syncs finish;
        // each source runs on the IO scheduler, and only the result is moved to the main thread.
        return Observable.zip(boardsObservable(), cardsObservable(), BoardsCardsZipper)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Any exception, including a null body or a failed checkError, is printed and yields an empty
     * list. If it fails before deleteAllGroups, the stored groups stay untouched.
     */
    override fun getKanbanGroups(): List<KanbanGroupDTO> {
        try {
            val res = boardSyncApi.listKanbanGroups().execute().body()
                ?: throw DataException("SyncKanbanGroup Response Body is null.")
            val r = res.checkError()
                ?: throw DataException("SyncKanbanGroup Data is null.")
            val groupDOs = r.resultList.map { dto -> dto.toKanbanGroupDO() }.toMutableList()
            // Boards outside any group are stored as a pseudo group
            r.noGroupKanbanIds?.let { boards ->
                val stringList = StringList()
                stringList.addAll(boards)
                groupDOs.add(KanbanGroupDO("no_group_id", -1L, "", -1L, stringList))
            }
            // Deleting before saving replaces the whole stored group table, so groups dropped on
            // the server do not linger locally.
            groupDao.deleteAllGroups()
            groupDao.saveGroups(groupDOs)
            val list = r.resultList.map { dto -> dto.toKanbanGroupDTO() }.toMutableList()
            // The same pseudo group is appended to the returned list, so callers see the same
            // grouping that was stored.
            r.noGroupKanbanIds?.let { boards ->
                list.add(KanbanGroupDTO("no_group_id", -1L, "", -1L, boards))
            }
            return list
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    /**
     * Returns a mutable copy of the DB service's list, or null when that call returns null.
     */
    override fun getAllComplexCards(): MutableList<ComplexCardDTO>? {
        return dbOperationService.listDirtyComplexCards()?.toMutableList()
    }

    /**
     * Incremental sync starting from the stored cursor gmtSyncBoard, where "0" means the very
     * start. Only IOException is caught, so DataException and server errors reach the caller. An
     * empty page ends the loop even if more was promised.
     */
    override fun getBoards(): MutableList<BoardDTO> {
        // Parsed outside the try, so a non-numeric stored value throws NumberFormatException to
        // the caller.
        var aLong = kvService["gmtSyncBoard", "0"].toLong()
        val list = mutableListOf<BoardDTO>()
        try {
            do {
                val res = boardSyncApi.syncKanbans(aLong).execute().body()
                    ?: throw DataException("SyncKanbans Response Body is null.")
                val r = res.checkError() ?: throw DataException("SyncKanbans Data is null.")
                val resultList = r.resultList
                if (resultList.isEmpty()) {
                    break
                }
                // The cursor is saved after every page, so a later failure still resumes from the
                // last finished page. For example, cursor 0 and a first page ending at gmtModify
                // 1200 with hasMore true makes the next request use 1200.
                aLong = resultList.last().gmtModify
                kvService.put("gmtSyncBoard", aLong.toString())
                val boardDTOs = dbOperationService.convertKanbans(resultList)
                boardDTOs?.let { list.addAll(it) }
            } while (r.hasMore == true)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Syncs every changed card of one board, starting from the board's own gmtSyncCard cursor and
     * saving the board after each non-empty page. A board missing from the cache throws
     * DataException, and a non-zero response code throws APIServerException. Neither is caught
     * here; only IOException is.
     */
    override fun getCardsByAisle(boardId: String): MutableList<CardDTO> {
        val cardList = mutableListOf<CardDTO>()
        try {
            val boardDTO = dbOperationService.getBoardById(boardId) ?: throw DataException("看板为空。。。")
            var next = boardDTO.gmtSyncCard
            var hasMore = true
            while (hasMore) {
                // The !! throws NullPointerException if the cached board has no id.
                val result = boardApi.syncKanbanCards(boardDTO.id!!, next).execute().body()
                    ?: throw APIServerException("BaseRes is null")
                if (result.code != 0) {
                    throw APIServerException(result)
                }
                val data = result.data ?: throw APIServerException("BaseRes data is null")
                val resultList = data.resultList
                // The loop is driven only by hasMore, so an empty page with hasMore true repeats
                // the request with the same cursor.
                hasMore = data.hasMore
                if (!resultList.isNullOrEmpty()) {
                    next = resultList.last().gmtModify

                    boardDTO.gmtSyncCard = next
                    dbOperationService.saveBoard(boardDTO)
                    cardList.addAll(dbOperationService.convertCards(resultList))
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return cardList
    }

    /**
     * Cold observable that runs the blocking getBoards on the IO scheduler at subscription, emits
     * one list and completes. An exception thrown by getBoards reaches subscribers through onError
     * from Observable.create.
     */
    fun boardsObservable(): Observable<List<BoardDTO>> = Observable.create(ObservableOnSubscribe<List<BoardDTO>> { emitter ->
        emitter.onNext(getBoards())
        emitter.onComplete()
    }).subscribeOn(Schedulers.io())

    /**
     * Same pattern as boardsObservable, wrapping getAllCards.
     */
    fun cardsObservable(): Observable<List<CardDTO>> = Observable.create(ObservableOnSubscribe<List<CardDTO>> { emitter ->
        emitter.onNext(getAllCards())
        emitter.onComplete()
    }).subscribeOn(Schedulers.io())

    override fun clearBoard(boardId: String) {
        dbOperationService.removeBoardCache(boardId)
    }

    override fun removeCard(cardId: String) {
        dbOperationService.clearCardCache(cardId)
    }

    override fun removeAisle(aisleId: String) {
        dbOperationService.deleteAisle(aisleId)
    }

    override fun getBoard(boardId: String): BoardDTO? {
        return dbOperationService.getBoardById(boardId)
    }

    override fun init(token: Token) {
        serviceToken = token.toStringToken()
    }

    /**
     * Fetches one board from the server and converts it through the DB operation service. Any
     * exception is logged and turned into null.
     */
    override fun findBoard(boardId: String): BoardDTO? {
        return try {
            val result = boardApi.getKanban(boardId).execute().body()
                ?: throw APIServerException("BaseRes is null.")
            if (result.code != 0) {
                // When the server says the user is not in the kanban or the kanban does not exist,
                // the local cache is dropped before the error is thrown, so the stale board
                // disappears.
                if (result.code == ErrorCode.USER_ARE_NOT_IN_KANBAN.code
                    || result.code == ErrorCode.KANBAN_NOT_EXIST.code
                ) {
                    dbOperationService.removeBoardCache(boardId)
                }
                throw APIServerException(result)
            }
            val kanban =
                result.data ?: throw APIServerException("BaseRes data is null.")
            dbOperationService.convertKanban(kanban)
        } catch (e: Exception) {
            QtLog.logError("obtainBoardFromServer error,msg is ${e.localizedMessage}")
            return null
        }
    }

    override fun removeBoard(kanbanId: String) {
        // Failures while deleting the recent record are swallowed by runCatching.
        runCatching {
            recentDao.deleteRecentKanban(kanbanId)
        }
    }

    override fun getBoardLabel(boardId: String, labelId: String): BoardLabelDTO? {
        return dbOperationService.findBoardLabel(boardId, labelId)
    }

    override fun getCard(cardId: String): CardDTO? {
        return dbOperationService.getCard(cardId)
    }

    /**
     * Returns early for an empty id, a board not in the cache, or a serviceToken not among the
     * admin, member and observer ids. Otherwise it pages through the V1 card sync endpoint, saving
     * the cursor on the board and converting each page. It stops when hasMore is not true or on
     * IOException; other exceptions propagate.
     */
    override fun deleteBoard(kanBanId: String) {
        if (TextUtils.isEmpty(kanBanId)) return
        val board = dbOperationService.getBoardById(kanBanId) ?: return
        //判断是否为board的成员
        val ids = board.let {
            val memberAIds = it.memberAIds
            // memberAIds is nullable, so it joins the id list only when present.
            if (memberAIds != null) {
                it.adminIds + memberAIds + it.observerAIds
            } else {
                it.adminIds + it.observerAIds
            }
        }
        if (!ids.contains(serviceToken)) return
        // Starts at 0 rather than the board's stored gmtSyncCard, so every card of the board is
        // fetched again.
        var next = 0L
        do {
            try {
                val result = boardSyncApi.syncKanbanCardsV1(kanBanId, next).execute().body()
                    ?: throw APIServerException("sync card baseRes is null.")
                val r = result.checkError()
                    ?: throw DataException("sync card baseRes data is null.")
                val resultList = r.resultList
                val hasMore = r.hasMore
                if (!resultList.isNullOrEmpty()) {
                    next = resultList.last().gmtModify
                    board.gmtSyncCard = next
                    dbOperationService.saveBoard(board)
                    dbOperationService.convertCards(resultList)
                }
                if (hasMore != true) {
                    break
                }
            } catch (e: IOException) {
                e.printStackTrace()
                QtLog.logError("kanban sync card error,msg : ${e.localizedMessage}")
                break
            }
        } while (true)
    }

    /**
     * Same cursor-paging pattern as getBoards, using the key gmtSyncMyCard and returning the
     * converted cards of all pages.
     */
    override fun getAllCards(): MutableList<CardDTO> {
        var aLong = kvService["gmtSyncMyCard", "0"].toLong()
        val list = mutableListOf<CardDTO>()
        try {
            do {
                val res = boardSyncApi.syncCards(aLong).execute().body()
                    ?: throw DataException("SyncMyCards Response Body is null.")
                val r = res.checkError() ?: throw DataException("SyncMyCards Data is null.")
                val resultList = r.resultList
                if (resultList.isEmpty()) {
                    break
                }
                aLong = resultList.last().gmtModify
                kvService.put("gmtSyncMyCard", aLong.toString())
                val cardDTOs = dbOperationService.convertCards(resultList)
                list.addAll(cardDTOs)
            } while (r.hasMore == true)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return list
    }


    override fun getAllIds(): List<String> {
        return dbOperationService.listBoardIds()
    }

    override fun getComplexCards(): List<ComplexCardDTO> {
        return dbOperationService.listComplexCardsInAllBoards()
    }

    override fun getAttachment(cardId: String, attachmentId: String): AttachmentDTO? {
        return dbOperationService.getAttachment(cardId, attachmentId)
    }

    override fun getRecentKanbans(): List<RecentKanban>? {
        // A null body or a failed checkError becomes a DataException captured by runCatching.
        val result = runCatching {
            val res = boardApi.listRecentKanbans().execute().body()
            res?.checkError() ?: throw DataException("Response Body is null.")
        }
        // On success every returned item is saved locally and the list is returned. On failure the
        // result is null and a log line is written. The save runs outside runCatching, so a
        // storage failure propagates.
        val list = result.getOrNull()?.let { r ->
            recentDao.saveRecentKanbans(r.resultList.map { it.toRecentKanbanDO() })
            r.resultList
        }
        if (result.exceptionOrNull() != null) {
            QtLog.logInfo("最近看板获取失败")
        }
        return list
    }

    override fun getAllComplexCardsList(): List<ComplexCardDTO> {
        return dbOperationService.listPendingComplexCards()
    }

    override fun getJoinedComplexCards(): MutableList<ComplexCardDTO>? {
        return dbOperationService.listCachedComplexCards()?.toMutableList()
    }

    /**
     * Returns false only when a record exists with exactly this time, and then writes nothing;
     * otherwise it updates or inserts and returns true. For example, a stored 100 with time 100
     * gives false, while time 150 stores 150 and gives true.
     */
    override fun addRecentKanban(kanbanId: String, time: Long): Boolean {
        val recentKanbanDO = recentDao.findRecentKanban(kanbanId)
        var flag = true

        recentKanbanDO?.let {
            if (it.time == time)
                flag = false
            if (flag) {
                it.time = time
                recentDao.saveRecentKanban(it)
            }
        } ?: run {
            // A new record takes the time argument.
            recentDao.saveRecentKanban(RecentKanbanDO(kanbanId, time))
        }
        return flag
    }

    /**
     * Goes straight to BoardDao instead of the DB operation service used by the other delete
     * methods.
     */
    override fun removeKanbanLabel(kanbanId: String, labelId: String) {
        boardsDao.deleteBoardLabel(kanbanId, labelId)
    }

    override fun getAisle(aisleId: String): AisleDTO? {
        return dbOperationService.getAisle(aisleId)
    }

    override fun getCardToDos(cardId: String, id: String): MutableList<CardToDoDTO> {
        return dbOperationService.listCardToDos(cardId, id)
    }

    override fun removeTodo(cardId: String, todoId: String) {
        dbOperationService.deleteTodo(cardId, todoId)
    }

    override fun hasBoard(boardId: String): Boolean {
        return dbOperationService.hasBoard(boardId)
    }

    override fun removeSubTodo(cardId: String, todoId: String, checkId: String) {
        dbOperationService.deleteCheckItem(cardId, todoId, checkId)
    }

}
