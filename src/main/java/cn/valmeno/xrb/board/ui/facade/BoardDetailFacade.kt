/*
 * Backs the board detail screen: it loads a board with its aisles and cards, builds the member and
 * label filter trees, filters cards, and computes positions for moved or new aisles and cards
 * before sending them through the board message service. boardId must be assigned before almost
 * any call. boardDto is shared state: the local zip and fetchKanbanFromServer write it, and
 * subscribeBoard, resolveMemberRole and navigateToBoardSetting read it. Membership means
 * serviceToken appears in adminIds, memberAIds (when not null) or observerAIds, and it decides
 * whether synced data is stored in the database or kept in memory. Most LiveData getters return a
 * fresh LiveData filled later by a coroutine from launchUI, and the send methods run their work on
 * ThreadHelper.execute.
 */
package cn.valmeno.xrb.board.ui.facade

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.event.BoardFlagEvent
import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.service.model.toAisleDTOs
import cn.valmeno.xrb.board.service.model.toBoardDTO
import cn.valmeno.xrb.board.service.model.toCardDTO
import cn.valmeno.xrb.board.ui.domain.AislePayload
import cn.valmeno.xrb.board.ui.domain.AisleVO
import cn.valmeno.xrb.board.ui.domain.BoardDetailVO
import cn.valmeno.xrb.board.ui.domain.CardVO
import cn.valmeno.xrb.board.ui.domain.ext.toAisleVO
import cn.valmeno.xrb.board.ui.domain.ext.toCardDTO
import cn.valmeno.xrb.board.ui.domain.ext.toCardVO
import cn.valmeno.xrb.board.ui.domain.node.CardDeadLineType
import cn.valmeno.xrb.board.ui.domain.node.CardStatus
import cn.valmeno.xrb.board.ui.domain.node.FitlerCondition
import cn.valmeno.xrb.board.ui.domain.node.ItemLabelNode
import cn.valmeno.xrb.board.ui.domain.node.ItemMemberNode
import cn.valmeno.xrb.board.ui.domain.node.ItemStatusNode
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.zenranix.socket.sdk.BoardSendMessageService
import cn.zenranix.socket.sdk.CardSendMessageService
import cn.zenranix.socket.sdk.ConnectService
import cn.zenranix.socket.sdk.OperateUploadService
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.entity.node.BaseNode
import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.JsonHelper
import im.valmeno.xrb.msg.action.SubscribeAction
import im.valmeno.xrb.msg.kanbanService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates

/**
 * 看板详情页面的服务Facade
 */
class BoardDetailFacade(val serviceToken: String) : BaseFacade() {

    /**
     * Delegates.notNull makes any read before the first assignment throw IllegalStateException, so
     * the screen must set this before loading, subscribing or sending anything.
     */
    var boardId: String by Delegates.notNull()

    /**
     * Last board loaded. It is set by the local zip only when the stored board has a non-empty id,
     * and by fetchKanbanFromServer on every successful fetch. It stays null until one of them
     * runs.
     */
    var boardDto: BoardDTO? = null
    /**
     * Read inside addPosition on a ThreadHelper worker thread, so it is volatile to make changes
     * from the UI thread visible there. clearFilter resets it to false.
     */
    @Volatile
    var isFiltering: Boolean = false
    /**
     * Holds the selected members, labels, statuses and deadline type. The matches* predicates read
     * it, and the root-node builders read it to mark items as selected.
     */
    var filterCondition: FitlerCondition

    /**
     * Each service below is looked up through ServiceRouter with serviceToken on first use and
     * then reused.
     */
    val dbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }
    /**
     * Calls on this API use execute(), which blocks, so they run only from the io-scheduled
     * observables and never on the main thread.
     */
    val boardApi: KanbanApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(KanbanApi::class.java)
    }
    private val operateUploadService: OperateUploadService by lazy {
        ServiceRouter.getService(serviceToken, OperateUploadService::class.java)
    }
    private val mCardMessageService by lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }
    private val mBoardMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }
    val boardService by lazy {
        ServiceRouter.getService(serviceToken,BoardService::class.java)
    }

    init {
        filterCondition = FitlerCondition()
    }

    /**
     * 是否在当前看板
     */
    fun isCurrentBoard(aBoardId: String?): Boolean {
        // A null id is never the current board. Otherwise it is compared with boardId, which must
        // already be set.
        aBoardId ?: return false
        return boardId == aBoardId
    }

    /**
     * Each call returns a new LiveData that the coroutine started by launchUI fills later.
     * Observers must subscribe to the returned instance and not reuse an older one.
     */
    fun getBoardLabel(): LiveData<List<BaseNode>> {
        val liveData: MutableLiveData<List<BaseNode>> = MutableLiveData()
        launchUI { getBoardLabel(liveData, this@BoardDetailFacade) }
        return liveData
    }

    fun getBoardMember(): LiveData<List<BaseNode>> {
        val liveData: MutableLiveData<List<BaseNode>> = MutableLiveData()
        launchUI { getBoardMember(liveData, this@BoardDetailFacade) }
        return liveData
    }

    fun getCardDeadLineTypes(): LiveData<Pair<CardDeadLineType?, RootNode>> {
        val liveData: MutableLiveData<Pair<CardDeadLineType?, RootNode>> = MutableLiveData()
        launchUI { postCardDeadLineTypes(liveData) }
        return liveData
    }

    fun getFilterCard(): LiveData<BoardDetailVO> {
        val liveData: MutableLiveData<BoardDetailVO> = MutableLiveData()
        launchUI { postFilterCard(liveData) }
        return liveData
    }

    fun getStatus(): LiveData<List<ItemStatusNode>> {
        val liveData: MutableLiveData<List<ItemStatusNode>> = MutableLiveData()
        launchUI { postStatus(liveData) }
        return liveData
    }

    /**
     * The stored string defaults to "true" when the key is missing. Any other stored value, such
     * as the "false" written by hideSpotlight, gives false, and so does a null result.
     */
    fun isSpotlightShown(): Boolean {
        return ServiceRouter.getService(serviceToken, KVService::class.java)
            .get("showBoardDetailSpotlight", "true")?.toBoolean() ?: false
    }

    /**
     * boardDto is passed as it is, so the result before any load is computed from a null board.
     */
    fun resolveMemberRole(): String {
        return MemberRoleResolver.resolveMemberRole(boardDto, serviceToken)
    }

    fun resetKanbanSync(): LiveData<Boolean> {
        val liveData: MutableLiveData<Boolean> = MutableLiveData()
        launchUI { resetKanbanSyncLambda(liveData, this@BoardDetailFacade) }
        return liveData
    }

    /**
     * Nothing is sent unless boardDto is loaded and the token is a member. The action is
     * JSON-encoded and dispatched as "subscribe" with an empty callback, so the outcome is not
     * observed here.
     */
    fun subscribeBoard() {
        boardDto?.takeIf { isMemberOfBoard(it) }?.let {
            val subscribeAction = SubscribeAction(kanbanService(boardId))
            val serializedAction: String =
                JsonHelper.encode(SubscribeAction.Companion.serializer(), subscribeAction)
            ServiceRouter.getService(serviceToken, ConnectService::class.java).dispatch(
                "subscribe",
                arrayOf<Any>(serializedAction)
            ) { }
        }
    }

    fun reportBoardStatistics() {
        ServiceRouter.getService(serviceToken,BoardStatisticsService::class.java).enterKanban(boardId)
    }

    /**
     * Unlike subscribeBoard, this sends "unsubscribe" with no membership check, and it then
     * reports leaving the board to the statistics service.
     */
    fun unsubscribeBoard() {
        val subscribeAction = SubscribeAction(kanbanService(boardId))
        val serializedAction: String =
            JsonHelper.encode(SubscribeAction.Companion.serializer(), subscribeAction)
        ServiceRouter.getService(serviceToken, ConnectService::class.java).dispatch(
            "unsubscribe",
            arrayOf<Any>(serializedAction)
        ) { }
        ServiceRouter.getService(serviceToken,BoardStatisticsService::class.java).reportBoardLeave(boardId)
    }

    /**
     * 关闭指导浮层
     */
    fun hideSpotlight() {
        ServiceRouter.getService(serviceToken, KVService::class.java)
            .put("showBoardDetailSpotlight", "false")
    }

    /**
     * 本地数据库查询看板信息，流
     */
    fun getBoardDetailFromDb(): Observable<BoardDetailVO> {
        // Each of the three sources emits exactly one item and then completes, so zip emits one
        // BoardDetailVO. The combiner runs on the io thread of whichever source finishes last, and
        // only delivery moves to the main thread. When the stored board's id is empty, the result
        // has no boardDTO and no aisles.
        return Observable.zip(observeBoard(),
            observeAisles(),
            observeCards(),
            object : Function3<BoardDTO, List<AisleDTO>, MutableList<CardVO>, BoardDetailVO> {
                override fun apply(
                    boardDTO: BoardDTO,
                    aisleDTOS: List<AisleDTO>,
                    cardDOS: MutableList<CardVO>,
                ): BoardDetailVO {
                    val boardDetailDTO = BoardDetailVO()
                    if (!TextUtils.isEmpty(boardDTO.id)) {
                        boardDto = boardDTO
                        boardDetailDTO.boardDTO = boardDTO
                        // 清单的处理
                        if (aisleDTOS.isNotEmpty()) {
                            val vos: MutableList<AisleVO> = ArrayList()
                            // Matching cards are taken out of cardDOS after each aisle, so later
                            // aisles scan fewer cards. Cards whose aisleId matches no aisle are
                            // never attached. Example: cards at positions 3 and 1 in aisle A end
                            // up in A as [1, 3].
                            for (aisleDto in aisleDTOS) {
                                val aisleVO = aisleDto.toAisleVO()
                                // 根据清单匹配卡片
                                if (cardDOS.isNotEmpty()) {
                                    val tempCards = cardDOS.asSequence()
                                        .filter { it.aisleId == aisleDto.id }.toMutableList()
                                    tempCards.sortWith(Comparator { card1, card2 ->
                                        card1.position.compareTo(card2.position)
                                    })
                                    aisleVO.cardVOList.addAll(tempCards)
                                    cardDOS.removeAll(tempCards)
                                }
                                vos.add(aisleVO)
                            }
                            // When there are no aisles, aisleVOList keeps its default from
                            // BoardDetailVO.
                            boardDetailDTO.aisleVOList = vos
                        }
                    }
                    return boardDetailDTO
                }
            }).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 远程下拉看板及卡片信息
     */
    fun getBoardDetailFromServer2(): Observable<BoardDetailVO> =
        Observable.create<BoardDetailVO> { emitter ->
            val (kanbanDto, aisleVos) = fetchKanbanFromServer()
            val boardDto = kanbanDto
                ?: throw APIServerException("obtain board info from server is null.")
            // 1.订阅Board
            subscribeBoard()
            // 2.是否属于看板，区别查询卡片，获取卡片VO
            val (isOwnKanban, syncCard) = resolveOwnership(boardDto)
            val boardDetailVO = BoardDetailVO()
            boardDetailVO.boardDTO = boardDto
            boardDetailVO.isOwnKanban = isOwnKanban
            // Members get aisles and cards read back from the database after the sync. The
            // aisleVos from the fetch are used only for non-members, whose data was never stored
            // locally.
            if (isOwnKanban) {
                val aisles = dbOperationService.listAislesByFlag(boardId, false)
                val cards = dbOperationService.listCardsOfAisle(boardId, false)
                val cardVos: MutableList<CardVO>? = cards?.map { it.toCardVO() }?.toMutableList()
                if (!aisles.isNullOrEmpty()) {
                    val aisleVos = aisles.map { aisle ->
                        val aisleVo = aisle.toAisleVO()
                        if (cardVos?.isNotEmpty() == true) {
                            val tempCards = cardVos
                                .asSequence()
                                .filter { it.aisleId == aisle.id }
                                .sortedWith(Comparator { card1, card2 ->
                                    card1.position.compareTo(card2.position)
                                })
                                .toList()
                            aisleVo.cardVOList.addAll(tempCards)
                            cardVos.removeAll(tempCards)
                        }
                        aisleVo
                    }
                    boardDetailVO.aisleVOList = aisleVos
                }
            } else {
                /**
                 * 将同步到的卡片添加到对应清单中
                 */
                if (aisleVos.isNotEmpty()) {
                    for (aisleVo in aisleVos) {
                        if (syncCard.isNotEmpty()) {
                            val tempCards = syncCard.asSequence()
                                .filter { it.aisleId == aisleVo.id }
                                .sortedWith(Comparator { card1, card2 ->
                                    card1.position.compareTo(card2.position)
                                })
                                .toList()
                            aisleVo.cardVOList.addAll(tempCards)
                            syncCard.removeAll(tempCards)
                        }
                    }
                }
                // Assigned even when empty, so a non-member result always carries a list.
                boardDetailVO.aisleVOList = aisleVos
            }
            emitter.onNext(boardDetailVO)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Blocks on the network. It returns the board and the aisles to show. For members the board
     * comes from convertKanban and the aisles are re-read from the database. For non-members both
     * come straight from the response.
     */
    private fun fetchKanbanFromServer(): Pair<BoardDTO?, MutableList<AisleVO>> {
        var convertedKanban: BoardDTO? = null
        val aislesToLoad = mutableListOf<AisleVO>()
        try {
            // A missing response body becomes APIServerException, and a null result from
            // checkError becomes DataException. Both go through the catch below and are rethrown.
            val baseRes = boardApi.getKanban(boardId).execute().body()
                ?: throw APIServerException("BaseRes is null.")
            val kanban = baseRes.checkError()
                ?: throw DataException("BaseRes kanban data is null.")

            QtLog.logError("kanban sync ,from server :$kanban\n")

            val currentToken = serviceToken

            // When the current token is in none of adminIds, memberAIds and observerAIds, the board
            // is built in memory and the field boardDto is set. Its aisles come from the response,
            // with archived ones dropped and the rest sorted by position.
            if (!isMemberOfBoard(kanban.toBoardDTO())) {
                convertedKanban = kanban.toBoardDTO()
                boardDto = convertedKanban

                val aisles = kanban.toAisleDTOs().filterNot { it.isArchived }
                aislesToLoad.addAll(aisles.map { it.toAisleVO() }.sortedWith(Comparator { aisle1, aisle2 ->
                    aisle1.position.compareTo(aisle2.position)
                }))
            } else {
                // The member branch reads aisles back from the database with the same flag used by
                // the other loaders. A null list fails with APIServerException.
                convertedKanban = dbOperationService.convertKanban(kanban)
                boardDto = convertedKanban

                val aisles = dbOperationService.listAislesByFlag(boardId, false)
                    ?: throw APIServerException("BaseRes is null.")
                aislesToLoad.addAll(aisles.map { aisle -> aisle.toAisleVO() })
            }
        } catch (throwable: Exception) {
            // When the server says the user is not in the board or the board no longer exists, the
            // local cache for boardId is removed before the error is logged and rethrown. Every
            // other error is only logged and rethrown.
            if (throwable is APIServerException) {
                val errCode = throwable.code
                if (errCode == ErrorCode.USER_ARE_NOT_IN_KANBAN.code || errCode == ErrorCode.KANBAN_NOT_EXIST.code) {
                    dbOperationService.removeBoardCache(boardId)
                }
            }
            QtLog.logError("kanban sync  error,msg is ${throwable.localizedMessage}")
            throw throwable
        }

        return convertedKanban to aislesToLoad
    }

    private fun observeAisles(): Observable<List<AisleDTO>> =
        Observable.create<List<AisleDTO>> {
            // A null query result becomes an empty list so that zip still receives an item and can
            // emit.
            val aisles = dbOperationService.listAislesByFlag(boardId, false)
            it.onNext(aisles ?: emptyList())
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())

    private fun observeCards(): Observable<MutableList<CardVO>> =
        Observable.create<MutableList<CardVO>> {
            val cards = dbOperationService.listCardsOfAisle(boardId, false)
            // The list must be mutable because the zip combiner removes cards from it as it
            // assigns them to aisles.
            val cardVoList = cards?.map { cardDto ->
                cardDto.toCardVO()
            }?.toMutableList()
            it.onNext(cardVoList ?: mutableListOf())
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())

    private fun observeBoard(): Observable<BoardDTO> =
        Observable.create<BoardDTO> {
            // Reads the stored board. For a member it also stamps gmtBrowse, saves the board,
            // sends a browse timestamp and posts BoardFlagEvent, and these side effects repeat on
            // every subscription. A missing board still emits a default BoardDTO so that zip can
            // fire.
            val dto = dbOperationService.getBoardById(boardId)
            if (null != dto) {
                if ((dto.memberAIds?.let { memberIds -> dto.adminIds + memberIds + dto.observerAIds }
                        ?: (dto.adminIds + dto.observerAIds)).indexOf(serviceToken) != -1
                ) {
                    dto.gmtBrowse = AppContext.getCurrentTime()
                    dbOperationService.updateBoard(dto)
                    mBoardMessageService.sendBoardTimestamp(
                        boardId,
                        AppContext.getCurrentTime()
                    )
                    ServiceRouter.getService(serviceToken, EventBusService::class.java)
                        .post(BoardFlagEvent(dto))
                }
                it.onNext(dto)
                it.onComplete()
            } else {
                it.onNext(BoardDTO())
                it.onComplete()
            }
        }
            .subscribeOn(Schedulers.io())

    /**
     * Pages through synced cards. The cursor starts at the stored gmtSyncCard for members and at 0
     * otherwise, and each page moves it to the gmtModify of that page's last card. Example:
     * gmtSyncCard 1000 and a page ending at gmtModify 1500 with hasMore true makes the next
     * request use 1500. All pages are added to the returned list in order.
     */
    fun resolveOwnership(boardDto: BoardDTO): Pair<Boolean, MutableList<CardVO>> {
        val isOwnKanban = (boardDto.memberAIds?.let {
            boardDto.adminIds + it + boardDto.observerAIds
        } ?: (boardDto.adminIds + boardDto.observerAIds)).indexOf(serviceToken) != -1

        val cardVos = mutableListOf<CardVO>()
        try {
            var gmtSync: Long = 0
            if (isOwnKanban) {
                gmtSync = boardDto.gmtSyncCard
            }

            var hasMore = true
            while (hasMore) {
                val baseRes = boardApi.syncKanbanCards(boardId, gmtSync).execute().body()
                    ?: throw APIServerException("BaseRes is null.")
                val syncCardR = baseRes.checkError()
                    ?: throw DataException("BaseRes sync card data is null.")

                val cards = syncCardR.resultList
                QtLog.logError("kanban sync  card list ,kanbanSyncCardR: $syncCardR")

                hasMore = syncCardR.hasMore
                if (!cards.isNullOrEmpty()) {
                    gmtSync = cards.last().gmtModify
                    // For members, the cursor is saved on the board after every page, so a sync
                    // that fails partway resumes from the last stored page next time.
                    val cardDtos = if (isOwnKanban) {
                        val converted = dbOperationService.convertCards(cards)
                        boardDto.gmtSyncCard = gmtSync
                        dbOperationService.saveBoard(boardDto)
                        converted
                    } else {
                        cards.map { it.toCardDTO(serviceToken) }
                    }
                    val cardVoList = cardDtos.map { cardDto -> cardDto.toCardVO() }
                    cardVos.addAll(cardVoList)
                }
            }
        } catch (throwable: Exception) {
            // Uses the same cache removal as fetchKanbanFromServer for the not-in-board and
            // board-missing codes. The stack trace is printed and logged, and the exception is
            // rethrown so the calling observable reports onError.
            if (throwable is APIServerException) {
                val errCode = throwable.code
                if (errCode == ErrorCode.USER_ARE_NOT_IN_KANBAN.code || errCode == ErrorCode.KANBAN_NOT_EXIST.code) {
                    dbOperationService.removeBoardCache(boardId)
                }
            }
            throwable.printStackTrace()
            QtLog.logError("kanban sync   error,msg : ${throwable.localizedMessage}")
            throw throwable
        }

        return isOwnKanban to cardVos
    }

    fun getAttachment(cardId: String, attachmentId: String): AttachmentDTO? =
        dbOperationService.getAttachment(cardId, attachmentId)

    fun getAisleCardCount(aisleId: String): Int = dbOperationService.countCardsByBoard(aisleId)

    /**
     * Returns null when the card is not in the local database.
     */
    fun getCardVO(cardId: String): CardVO? = dbOperationService.getCard(cardId)?.toCardVO()

    /**
     * 根据成员进行过滤
     */
    private fun matchesMembers(CardVO: CardVO): Boolean {
        // An empty member filter matches every card. The UserDTO("null") entry stands for the
        // unassigned choice: a card with no members matches only when that entry is selected.
        // Otherwise a card matches when any of its member ids equals the accountId of a selected
        // user. Example: filter {A} and card members [B, A] gives true.
        return with(filterCondition.filterMembers) {
            when {
                isEmpty() -> true
                else -> {
                    val memberIds = CardVO.memberAIds
                    val isUnassigned = contains(UserDTO("null"))
                    when {
                        isUnassigned && memberIds.isNullOrEmpty() -> true
                        memberIds.isNullOrEmpty() -> false
                        else -> memberIds.any { memberId ->
                            any { user -> user.accountId == memberId }
                        }
                    }
                }
            }
        }
    }

    fun filterAisleCards(
        boardId: String,
        cardId: String,
        aisles: List<AisleVO>
    ): Pair<Int, CardVO?> {
        // Returns (-1, null) for another board. When the card is missing from the database, it
        // returns (-1, null) as well. When the card's aisle is not in aisles, it returns (-1,
        // card).
        if (!isCurrentBoard(boardId)) return -1 to null
        var aislePosition = -1
        // The card is reloaded from the database, so the result reflects stored data and not the
        // caller's copy.
        val updatedCardVo = getCardVO(cardId)?.also { cardVo ->
            // 查找到该张卡片所在的清单并对其进行修改
            aislePosition = aisles.indexOfFirst {
                it.boardId == cardVo.boardId && it.id == cardVo.aisleId
            }
        }
        return aislePosition to updatedCardVo
    }

    /**
     * The ids passed to listUsers come from listCardIds for the board. The current user is moved
     * to the front, and then the unassigned entry is inserted before it, giving the order:
     * unassigned, current user, others. Each node is selected when filterMembers contains its
     * user.
     */
    suspend fun getBoardMemberRootNode(): RootNode = runInBackground {
        val memberIds = dbOperationService.listCardIds(boardId, false)
        val users = memberIds?.let { dbOperationService.listUsers(it.toMutableList()) }

        var members: List<ItemMemberNode> = if (users != null) {
            val mutableList = users.toMutableList()
            // 当前用户排在首位
            mutableList.find { user -> user.accountId == serviceToken }?.let { user ->
                mutableList.remove(user)
                mutableList.add(0, user)
            }
            // Inserted after the current-user move so that the unassigned entry ends up at index
            // 0.
            mutableList.add(0, UserDTO("null"))
            mutableList.map { user ->
                val position = filterCondition.filterMembers.indexOf(user)
                ItemMemberNode(user).apply {
                    isSelected = position != -1
                }
            }
        } else {
            // 关联用户为空
            val unassignedUser = UserDTO("null")
            val position = filterCondition.filterMembers.indexOf(unassignedUser)
            listOf(ItemMemberNode(unassignedUser).apply {
                isSelected = position != -1
            })
        }

        // 超出默认数量的成员放入折叠节点
        val defaultSize = 9
        var footerNode: RootFooterNode? = null
        if (members.size > defaultSize) {
            val newChildNodes = members.subList(0, defaultSize)
            footerNode = RootFooterNode(
                childNode = members.subList(defaultSize, members.size).toMutableList()
            )
            members = newChildNodes
        }

        RootNode(
            title = "成员",
            childNode = members.toMutableList(),
            footerNod = footerNode,
        )
    }

    private fun matchesLabels(CardVO: CardVO): Boolean {
        // Follows the same rules as matchesMembers, but compares card labelIds with the selected
        // labels' labelId, and BoardLabelDTO("null") stands for the unassigned choice.
        return with(filterCondition.filterLabels) {
            when {
                isEmpty() -> true
                else -> {
                    val unassignedLabel = BoardLabelDTO("null")
                    val labelIds = CardVO.labelIds
                    when {
                        contains(unassignedLabel) && labelIds.isNullOrEmpty() -> true
                        labelIds.isNullOrEmpty() -> false
                        else -> labelIds.any { labelId ->
                            any { label -> label.labelId == labelId }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取指定清单id的卡片信息
     */
    fun getAisleCardsById(aisleId: String): LiveData<Pair<List<CardVO>, List<CardVO>>> {
        val liveData: MutableLiveData<Pair<List<CardVO>, List<CardVO>>> = MutableLiveData()
        launchUI { getAisleCardsById(liveData, this@BoardDetailFacade, aisleId) }
        return liveData
    }

    /**
     * 根据状态进行过滤
     */
    private fun matchesStatus(CardVO: CardVO): Boolean {
        // An empty status filter matches every card. Otherwise the card's CardStatus, 1 when
        // completed and 0 when not, must be in the selection. Example: a filter holding only
        // CardStatus(1) rejects incomplete cards.
        return with(filterCondition.filterStatus) {
            isEmpty() || contains(CardStatus(if (CardVO.isCompleted) 1 else 0))
        }
    }

    /**
     * 创建携带卡片的清单payload
     */
    fun addAislePayload(fromIndex: Int = 119, toIndex: Int, cardVO: CardVO): AislePayload {
        // Packs the two indices and the card into one payload object.
        val payload = AislePayload(fromIndex, toIndex)
        payload.cardVO = cardVO
        return payload
    }

    /**
     * 删除卡片成员
     */
    fun deleteCardMember(
        accountId: String,
        aisles: List<AisleVO>
    ): LiveData<Boolean> {
        val liveData: MutableLiveData<Boolean> = MutableLiveData()
        launchUI { deleteCardMember(liveData, this@BoardDetailFacade, aisles, accountId) }
        return liveData
    }

    /**
     * A null board is never a membership. memberAIds is skipped when null, while adminIds and
     * observerAIds are always searched.
     */
    private fun isMemberOfBoard(boardDto: BoardDTO?) = boardDto?.let {
        (it.memberAIds?.let { memberIds -> it.adminIds + memberIds + it.observerAIds }
            ?: (it.adminIds + it.observerAIds)).indexOf(serviceToken) != -1
    } ?: false

    /**
     * 删除看板标签
     */
    fun deleteBoardLabel(
        boardLabelDTO: BoardLabelDTO,
        aisles: List<AisleVO>
    ): LiveData<Boolean> {
        val liveData: MutableLiveData<Boolean> = MutableLiveData()
        launchUI { deleteBoardLabelLambda(liveData, aisles, boardLabelDTO) }
        return liveData
    }

    /**
     * 清除过滤
     */
    fun clearFilter() {
        // Empties every selection in filterCondition and leaves filtering mode, so addPosition
        // goes back to using the full card lists.
        filterCondition.cleanFilterCondition()
        isFiltering = false
    }

    /**
     * 创建清单
     */
    fun createAisle(
        soure: List<AisleVO>,
        aisleVO: AisleVO
    ): LiveData<Pair<Int, AisleVO>> {
        val liveData: MutableLiveData<Pair<Int, AisleVO>> = MutableLiveData()
        launchUI { createAisleLambda(liveData, soure, aisleVO) }
        return liveData
    }

    /**
     * 复制看板
     */
    fun copyBoard(boardName: String, boardType: Long): DataListing<BoardDTO> {
        // Returns the listing at once. copyBoardLambda fills it later from the coroutine.
        val listing: MutableDataListing<BoardDTO> = MutableDataListing()
        launchUI { copyBoardLambda(listing, boardName, boardType) }
        return listing
    }

    private fun matchesDeadline(CardVO: CardVO): Boolean {
        // When no deadline type is chosen, every card matches. A deadline of 0 or less means no
        // due date. The today and this-week ranges both start after currentTime, so "this week"
        // also covers today. Example: currentTime 1000, today's end 5000 and deadline 3000 match
        // both DUE_TODAY and DUE_THIS_WEEK.
        return this.filterCondition.cardDeadLineType?.let { deadLineNode ->
            when (deadLineNode.cardDeadLineType) {
                CardDeadLineType.CARD_DEADLINE_EXPIRED -> {
                    CardVO.gmtDeadline > 0 && CardVO.gmtDeadline <= deadLineNode.currentTime
                }

                CardDeadLineType.CARD_DEADLINE_NO_DATE_DUE -> {
                    CardVO.gmtDeadline <= 0
                }

                CardDeadLineType.CARD_DEADLINE_DUE_TODAY -> {
                    CardVO.gmtDeadline > deadLineNode.currentTime
                            && CardVO.gmtDeadline <= DateUtil.getTodayEndMillis()
                }

                CardDeadLineType.CARD_DEADLINE_DUE_THIS_WEEK -> {
                    CardVO.gmtDeadline > deadLineNode.currentTime
                            && CardVO.gmtDeadline <= DateUtil.getWeekEndMillis()
                }

                CardDeadLineType.CARD_DEADLINE_DUE_NEXT_WEEK -> {
                    CardVO.gmtDeadline > DateUtil.getWeekEndMillis()
                            && CardVO.gmtDeadline <= DateUtil.getNextWeekEndMillis()
                }
            }
        } ?: true
    }

    /**
     * 过滤卡片
     */
    fun filterCards(cardList: List<CardVO>): List<CardVO> {
        // A card is kept only when all four predicates pass, and the input order is preserved.
        if (cardList.isEmpty()) {
            return emptyList()
        }
        val filterCards = mutableListOf<CardVO>()
        cardList.forEach {
            val matchesStatus = matchesStatus(it)
            val matchesMembers = matchesMembers(it)
            val matchesLabels = matchesLabels(it)
            val matchesDeadline = matchesDeadline(it)
            if (matchesStatus && matchesMembers && matchesLabels && matchesDeadline) {
                filterCards.add(it)
            }
        }
        return filterCards
    }

    /**
     * 发送清单移动消息
     */
    fun sendBoardOrder(
        allVOList: List<AisleVO>,
        index: Int
    ) {
        // Computes the moved aisle's new position on a worker thread. The aisle at index size-2 is
        // treated as the last slot: it goes after its predecessor. If that predecessor has a
        // successor in the database list, the position becomes their midpoint. Otherwise it is the
        // predecessor's position plus 1048576. Example: predecessor 2097152 and database successor
        // 3145728 give 2621440.
        ThreadHelper.execute {
            var newPosition: Long
            val dboAisleDtos = dbOperationService.listAisles(boardId)

            val aisle = allVOList[index]

            if (index == allVOList.size - 2) {
                val position = allVOList[index - 1]
                newPosition = position.position + 1048576L
                if (dboAisleDtos != null && dboAisleDtos.isNotEmpty()) {
                    with(dboAisleDtos.firstOrNull { it.id == position.id }) {
                        if (null != this) {
                            val indexInDBO = dboAisleDtos.indexOf(this)
                            if (indexInDBO != dboAisleDtos.size - 1) {
                                val positionDBO = dboAisleDtos[indexInDBO + 1].position
                                newPosition = (position.position + positionDBO) / 2
                            } else {
                                newPosition = position.position + 1048576L
                            }
                        }
                    }
                }
            } else {
                // In every other case the aisle goes just before allVOList[index + 1]. The first
                // guess is the midpoint with the on-screen predecessor, or half the next position
                // at index 0. The neighbour found before the next aisle in the database list then
                // replaces that predecessor. Example: next aisle at 1048576 and first in the
                // database gives 524288. Integer division rounds down.
                val position = allVOList[index + 1]
                newPosition = if (index == 0) {
                    (position.position + 0L) / 2
                } else {
                    (allVOList[index - 1].position + position.position) / 2
                }
                if (dboAisleDtos != null && dboAisleDtos.isNotEmpty()) {
                    with(dboAisleDtos.firstOrNull { it.id == position.id }) {
                        if (null != this) {
                            val indexInDBO = dboAisleDtos.indexOf(this)
                            newPosition = if (indexInDBO == 0) {
                                (position.position + 0L) / 2
                            } else {
                                val positionDBO = dboAisleDtos[indexInDBO - 1].position
                                (positionDBO + position.position) / 2
                            }
                        }
                    }
                }
            }

            // aisle.name must be non-null, because the !! throws otherwise.
            mBoardMessageService.sendBoardMoved(
                boardId,
                aisle.id,
                aisle.name!!,
                newPosition
            )
        }
    }

    /**
     * 以最后一个清单之后的位置发送消息
     */
    fun sendBoardUpdatedAt(name: String) {
        // Does nothing when no upload status is available. Otherwise the new aisle goes after the
        // last stored aisle. Example: a last position of 3145728 gives 4194304, and an empty board
        // gives 1048576.
        ThreadHelper.execute {
            val uploadStatus =
                operateUploadService.getUploadStatus() ?: return@execute
            var newPosition = 1048576L
            dbOperationService.listAisles(boardId)?.takeIf { it.isNotEmpty() }?.let { dboAisles ->
                val position = dboAisles.last().position
                newPosition = position + 1048576L
            }
            mBoardMessageService.sendBoardUpdatedAt(
                boardId,
                uploadStatus,
                name,
                newPosition
            )
        }
    }

    /**
     * 发送卡片清单内移动消息
     */
    fun sendCardMoveInAisle(aisleVO: AisleVO, cardVO: CardVO, index: Int) {
        ThreadHelper.execute {
            // The target aisle is the same as the source, so the position is computed within
            // aisleVO.
            val position = addPosition(aisleVO, index)
            mBoardMessageService.sendBoardTime(
                boardId,
                aisleVO.id,
                cardVO.id,
                position
            )
        }
    }

    /**
     * 发送卡片跨清单移动消息
     */
    fun sendCardMoveToAisle(
        fromAisleVO: AisleVO,
        toAisleVO: AisleVO,
        cardVO: CardVO,
        index: Int
    ) {
        ThreadHelper.execute {
            // The position is computed against the destination aisle. Both aisle names must be
            // non-null for the !! calls.
            val newPosition = addPosition(toAisleVO, index)
            mBoardMessageService.sendBoardFullUpdate(
                boardId,
                fromAisleVO.name!!,
                toAisleVO.id,
                toAisleVO.name!!,
                cardVO.id,
                cardVO.name,
                newPosition
            )
        }
    }

    /**
     * currentIndex is the card's new index in the list on screen, which is the filtered list while
     * filtering. Database neighbours replace on-screen neighbours when they can be found, so cards
     * hidden by a filter keep their order. Example: screen [A 100, moved, C 300] and database [A
     * 100, B 200, C 300] first give 200, and then C's database predecessor B gives (200 + 300) / 2
     * = 250.
     */
    private fun addPosition(aisle: AisleVO, currentIndex: Int): Long {
        val list = dbOperationService.listCards(aisle.id)

        var newPosition: Long

        // 过滤模式 使用过滤后的列表排序
        val aisleCardList = if (isFiltering) {
            aisle.filterCardVOList
        } else {
            aisle.cardVOList
        }
        // 移动到最后一位
        if (currentIndex == aisleCardList.size - 1) {
            // 目标位置 前一个位置卡片
            var toCard: CardVO? = null

            // A lone card has no predecessor, so its position becomes 0 + 1048576.
            if (aisleCardList.size > 1) {
                toCard = aisleCardList[currentIndex - 1]
            }
            val previousPosition = toCard?.position ?: 0L
            newPosition = previousPosition + 1048576L

            // The predecessor is located in the database list by indexOf on its converted DTO.
            // When it has a successor there, the card goes between the two rather than after
            // everything.
            if (!list.isNullOrEmpty() && toCard != null) {
                // 根据前一个卡片取出其在源数据中的位置
                val targetIndex = list.indexOf(toCard.toCardDTO())
                if (-1 != targetIndex && targetIndex != list.size - 1) {
                    // 根据前一个卡片在源数据中的位置取出下一个
                    val nextCardDto = list[targetIndex + 1]
                    // 计算 新的 position 位置
                    newPosition = (previousPosition + nextCardDto.position) / 2
                }
            }
        } else {
            // 取出当前卡片下一个
            val toCard = aisleCardList[currentIndex + 1]
            newPosition = if (currentIndex == 0) {
                (toCard.position + 0L) / 2
            } else {
                val previous = aisleCardList[currentIndex - 1]
                (previous.position + toCard.position) / 2
            }
            // The predecessor of the next card in the database list overrides the on-screen one.
            // When the next card is first in the database, the result is half its position.
            if (!list.isNullOrEmpty()) {
                // 计算 下一个卡片在源列表的位置
                val targetIndex = list.indexOf(toCard.toCardDTO())
                if (-1 != targetIndex) {
                    // 如果目标位置在第一位则起始位置为 0
                    if (targetIndex == 0) {
                        newPosition = (toCard.position + 0L) / 2
                    } else {
                        // 否则根据目标位置取出前一个并计算位置
                        val previous = list[targetIndex - 1]
                        newPosition = (previous.position + toCard.position) / 2
                    }
                }
            }
        }
        return newPosition
    }

    /**
     * boardDto must be loaded, because the !! on it throws otherwise. The click is also reported
     * to statistics with the entrance label.
     */
    fun navigateToBoardSetting(context: Context) {
        ARouter.getInstance()
            .build("/board/detail/board/setting/index")
            .withString(ThemeColors.ExtraKeys.boardId, boardId)
            .withInt(
                ThemeColors.ExtraKeys.boardThemeColor,
                boardDto!!.themeColor
            )
            .navigation(context)
        ServiceRouter.getService(serviceToken,BoardStatisticsService::class.java).clickEntrance(boardId,"设置")
    }

    suspend fun getBoardLabelRootNode(): RootNode = runInBackground {
        val boardLabels = dbOperationService.listLabelsOfBoard(boardId)
        // The labels are reordered by their index in a second database read of the same board. The
        // unassigned BoardLabelDTO("null") is then put first, and each node is selected when
        // filterLabels contains its label.
        var labelNodes: List<ItemLabelNode> = if (boardLabels != null) {
            val labels = boardLabels.toMutableList()
            val sortedLabels = dbOperationService.listLabelsOfBoard(boardId).toMutableList()
            labels.sortWith(compareBy<BoardLabelDTO> { sortedLabels.indexOf(it) })
            labels.add(0, BoardLabelDTO("null"))
            labels.map {
                val postion = filterCondition.filterLabels.indexOf(it)
                ItemLabelNode(it).apply {
                    isSelected = postion != -1
                }
            }
        } else {
            val unassignedLabel = BoardLabelDTO("null")
            val position = filterCondition.filterLabels.indexOf(unassignedLabel)
            /**
             * 标签为空时只保留未设置标签项
             */
            val labelNode = ItemLabelNode(unassignedLabel)
            labelNode.isSelected = position != -1
            listOf(labelNode)
        }

        // 超出默认数量的标签放入折叠节点
        val defaultSize = 6
        var footerNode: RootFooterNode? = null

        if (labelNodes.size > defaultSize) {
            val newChildNodes = labelNodes.subList(0, defaultSize)
            footerNode = RootFooterNode(
                childNode = labelNodes.subList(defaultSize, labelNodes.size).toMutableList()
            )
            labelNodes = newChildNodes
        }
        RootNode(
            title = "标签",
            childNode = labelNodes.toMutableList(),
            footerNod = footerNode,
        )
    }

    fun updateAisleName(
        aisleId: String,
        name: String,
        oldName: String
    ) {
        // Sends both the new and the old name, on a worker thread.
        ThreadHelper.execute {
            mBoardMessageService.sendBoardRename(boardId, aisleId, name, oldName)
        }
    }

    fun deleteAisleCards(
        aisleId: String,
        name: String,
        flag: Boolean
    ) {
        ThreadHelper.execute {
            // Sends the flag message for the aisle on a worker thread. The flag value is passed
            // through unchanged.
            mBoardMessageService.sendBoardFlag(
                boardId,
                aisleId,
                name,
                flag
            )
        }
    }

    fun renameAisle(
        aisleId: String,
        name: String
    ) {
        ThreadHelper.execute {
            mBoardMessageService.sendBoardRemove(boardId, aisleId, name)
        }
    }

    /**
     * 新建卡片
     */
    fun createCardInAisle(aisleId: String, aisleName: String, name: String) {
        // Does nothing without an upload status. The new card goes after the last stored card of
        // the aisle. Example: a last card at 2097152 gives 3145728, and an empty aisle gives
        // 1048576.
        ThreadHelper.execute {
            val uploadStatus =
                operateUploadService.getUploadStatus() ?: return@execute
            var newPosition = 1048576L
            dbOperationService.listCards(aisleId)?.takeIf { it.isNotEmpty() }?.let { dboCards ->
                val position = dboCards.last().position
                newPosition = position + 1048576L
            }
            mBoardMessageService.sendBoardChange(
                boardId,
                aisleId,
                aisleName,
                uploadStatus,
                name,
                newPosition
            )
        }
    }

    class ViewModeFactory(
        private val serviceToken: String,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is not inspected. Every request gets a new BoardDetailFacade bound to this
         * token, cast to the requested type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = BoardDetailFacade(serviceToken) as T
    }
}
