/*
 * Backs a copy-card screen: it reads boards, groups and aisles from the local board database to
 * build a grouped board picker, chooses a default destination for the card, and sends the copy
 * request to the server. Services are looked up lazily from ServiceRouter with serviceToken, so no
 * lookup happens until first use. Callers set cardId, then call getCardInfo, which fills
 * currentCardInfo and target; copyCard reads currentCardInfo, so getCardInfo must have finished
 * first. filterNodes searches whatever list has been assigned to nodeList, and results come back
 * through LiveData, MutableDataListing or an Observable.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.ui.domain.CopyItemVO
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver

import com.chad.library.adapter.base.entity.node.BaseNode

import im.valmeno.xrb.http.kanban.CardCopyQ
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_CREATE

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CopyCardFacade(val serviceToken: String) : BaseViewModel() {

    /**
     * Builds the view model with the given token; modelClass is ignored, so the unchecked cast
     * holds only when the provider asks for CopyCardFacade.
     */
    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CopyCardFacade(serviceToken) as T
        }
    }

    private val dbService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }
    private val boardApi: KanbanApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(KanbanApi::class.java)
    }

    private val eventBus: EventBusService by lazy {
        ServiceRouter.getService(serviceToken, EventBusService::class.java)
    }

    /**
     * Must be assigned before getCardInfo or copyCard run, or the lateinit read throws.
     */
    lateinit var cardId: String

    private val statistics by lazy {
        ServiceRouter.getService(serviceToken, BoardStatisticsService::class.java)
    }

    /**
     * 用于关键字过滤的看板节点列表
     */
    var nodeList: List<BaseNode> = mutableListOf()

    /**
     * 卡片信息
     */
    lateinit var currentCardInfo: ComplexCardDTO

    /**
     * Default destination picked by getCardInfo; it stays null if getCardInfo finds no usable
     * board, and fields of a found target can stay null when the board has no aisles.
     */
    var target: BoardAisleTarget? = null

    fun obtainGroupKanban(): LiveData<List<RootNode>> {
        return MutableLiveData<List<RootNode>>().apply {
            launch {
                val list = runInBackground {
                    // Boards whose observerAIds include serviceToken are left out of the picker.
                    val boardDTOList = dbService.listBoards(false)
                        ?.filter { !it.observerAIds.contains(serviceToken) }?.toMutableList()
                    //判断是否按组展示
                    val groupList = dbService.listKanbanGroups()?.filter { it.id != "no_group_id" }
                    // With no real groups (the "no_group_id" entry is excluded), every board goes
                    // under a single ungrouped root, whose children are null if listBoards
                    // returned null.
                    return@runInBackground if (groupList.isNullOrEmpty()) {
                        //未分组
                        val children = boardDTOList?.map {
                            ItemKanbanNode(it).apply {
                                // The arrow shows only when dbService.countBoards reports a count
                                // above zero for this board.
                                showArrow = countAisles(it) > 0
                            }
                        }?.toMutableList<BaseNode>()
                        listOf(RootNode("未分组", children))
                    } else {
                        //分组
                        //过滤出lh
                        val lhGroupList = groupList.filter { it.kanbanIds.isNullOrEmpty().not() }
                        val collection = lhGroupList.map {
                            val childrenId = it.kanbanIds
                            val childList = boardDTOList?.filter {
                                childrenId?.contains(it.id) == true
                            }?.apply {
                                // Claimed boards are removed from the shared list, so a board
                                // named by two groups appears only under the first, and what
                                // remains later forms the ungrouped root.
                                boardDTOList.removeAll(this)
                            }
                            val children = childList?.map {
                                ItemKanbanNode(it).apply {
                                    showArrow = countAisles(it) > 0
                                }
                            }
                            RootNode(it.name, children?.toMutableList()).apply {
                                groupId = it.id
                            }
                        }.toMutableList()

                        // Example: a group with ids [a, b] and boards a, b, c yields that group's
                        // root with a and b, then an ungrouped root with c.
                        if (!boardDTOList.isNullOrEmpty()) {
                            val children = boardDTOList.map {
                                ItemKanbanNode(it).apply {
                                    showArrow = countAisles(it) > 0
                                }
                            }.toMutableList<BaseNode>()
                            collection.add(RootNode("未分组", children))
                        }
                        collection
                    }
                }
                postValue(list)
            }
        }
    }

    /**
     * Returns the count dbService.countBoards gives for the board's id, or 0 when the id is null,
     * so boards without an id never show an arrow.
     */
    private fun countAisles(dbDTO: BoardDTO): Int {
        val boardId = dbDTO.id
        return if (boardId != null) {
            dbService.countBoards(boardId, false)
        } else {
            0
        }
    }

    /**
     * 获取卡片信息
     */
    fun getCardInfo(): MutableDataListing<ComplexCardDTO> {
        return MutableDataListing<ComplexCardDTO>().apply {
            launch {
                runInBackground {
                    try {
                        // A missing local card throws here and is reported through state by the
                        // catch below.
                        val cardInfo = dbService.getComplexCard(cardId)
                            ?: throw APIServerException(17, "本地卡片信息为空")

                        //判断当前卡片是否是观察者卡片,是的话,就默认用第一个看板
                        val boardDTO = cardInfo.boardId?.let { dbService.getBoardById(it) }
                        // An observer may not copy into the card's own board, so a different
                        // default board is chosen.
                        val isObserverCard = MemberRoleResolver.resolveMemberRole(boardDTO, serviceToken) == "observer"
                        if (isObserverCard) {
                            val boardDTOList = dbService.listBoards(false)
                                ?.filter { !it.observerAIds.contains(serviceToken) }
                            if (boardDTOList != null && boardDTOList.isNotEmpty()) {
                                val groupList = dbService.listKanbanGroups()?.filter { it.id != "no_group_id" }
                                val validGroupList = groupList?.filter { it.kanbanIds.isNullOrEmpty().not() }
                                // Without usable groups the first non-observed board is taken;
                                // otherwise the first grouped board where the member is not an
                                // observer is preferred.
                                val kanbanDTO = if (validGroupList.isNullOrEmpty()) {
                                    boardDTOList.getOrNull(0)
                                } else {
                                    val lhArray = arrayListOf<String>()
                                    validGroupList.forEach { group ->
                                        group.kanbanIds?.takeIf { it.isNotEmpty() }?.let {
                                            lhArray.addAll(it)
                                        }
                                    }
                                    //在lh里面过滤出非观察者
                                    val ownerList = boardDTOList.filter { lhArray.contains(it.id) }.filter {
                                        MemberRoleResolver.resolveMemberRole(it, serviceToken) != "observer"
                                    }
                                    // If no grouped board qualifies, this falls back to the first
                                    // board of the filtered list, since ownerList is then empty.
                                    ownerList.getOrNull(0) ?: (boardDTOList + ownerList).getOrNull(0)
                                }
                                if (kanbanDTO != null) {
                                    val boardAisleTarget = BoardAisleTarget(kanbanDTO.id, kanbanDTO.name)
                                    // The default aisle is the first entry from listAislesByFlag,
                                    // if any.
                                    val aisleList = dbService.listAislesByFlag(kanbanDTO.id!!, false)
                                    aisleList?.getOrNull(0)?.let {
                                        boardAisleTarget.aisleId = it.id
                                        boardAisleTarget.aisleName = it.name
                                    }
                                    target = boardAisleTarget
                                }
                            }
                        } else {
                            // The card's own board and aisle are kept only when neither is
                            // archived.
                            if (cardInfo.boardArchived || cardInfo.aisleArchived) {
                                if (cardInfo.boardArchived) {
                                    //看板被归档了
                                    val kanbanList = dbService.listBoards(false)
                                    // For an archived board, the first board from an unfiltered
                                    // listBoards call becomes the target, with its first aisle.
                                    kanbanList?.getOrNull(0)?.let {
                                        val boardAisleTarget = BoardAisleTarget(it.id, it.name!!)
                                        val aisleList = dbService.listAislesByFlag(it.id!!, false)
                                        aisleList?.takeIf { it.isNotEmpty() }?.let {
                                            boardAisleTarget.aisleId = it[0].id
                                            boardAisleTarget.aisleName = it[0].name
                                        }
                                        target = boardAisleTarget
                                    }
                                } else {
                                    // With only the aisle archived, the card's board is kept and
                                    // its first aisle replaces the archived one.
                                    target = BoardAisleTarget(cardInfo.boardId, cardInfo.boardName)
                                    val aisleList = dbService.listAislesByFlag(cardInfo.boardId!!, false)
                                    aisleList?.takeIf { it.isNotEmpty() }?.let {
                                        target?.aisleId = it[0].id
                                        target?.aisleName = it[0].name
                                    }
                                }
                            } else {
                                target = BoardAisleTarget(cardInfo.boardId, cardInfo.boardName, cardInfo.aisleId, cardInfo.aisleName)
                            }
                        }
                        // Stored before data is posted, so observers reacting to the card can
                        // already call copyCard.
                        currentCardInfo = cardInfo
                        data.postValue(cardInfo)
                    } catch (e: Throwable) {
                        // Any failure, including the missing card above, goes to state; data is
                        // not posted in that case.
                        state.postValue(State.error(e))
                    }
                }
            }
        }
    }

    /**
     * 根据关键字过滤看板,并返回列表
     */
    fun filterNodes(keyWord: String): Observable<List<BaseNode>> = Observable.create<List<BaseNode>> { emitter ->
        val filterlistNodes = mutableListOf<BaseNode>()
        nodeList.forEach {
            when (it) {
                is ItemKanbanNode -> {
                    val name = it.boardDTO?.name
                    // Boards without a name always pass the filter; matching is a case-sensitive
                    // substring test, so an empty keyword keeps every board.
                    if (name == null || name.contains(keyWord)) {
                        filterlistNodes.add(it)
                    }
                }
                is RootNode -> {
                    // A group root is rebuilt with only matching children and keeps its groupId;
                    // roots with no matches are dropped, and non-board children are always
                    // excluded.
                    it.childNode?.let { children ->
                        val filterChildNodes = children.filter { node ->
                            if (node is ItemKanbanNode) {
                                node.boardDTO?.name?.contains(keyWord) ?: true
                            } else false
                        }
                        if (filterChildNodes.isNotEmpty()) {
                            val rootNode = RootNode(it.title, filterChildNodes.toMutableList()).apply {
                                groupId = it.groupId
                            }
                            filterlistNodes.add(rootNode)
                        }
                    }
                }
            }
        }
        emitter.onNext(filterlistNodes)
        // The work runs on an IO thread and the single result list arrives on the main thread;
        // each subscription filters again against the current nodeList.
        emitter.onComplete()
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * 根据看板id获取分区列表
     */
    fun obtainAislesByBoardId(kanbanId: String): LiveData<List<CopyItemVO>> {
        return MutableLiveData<List<CopyItemVO>>().apply {
            launch {
                val list = runInBackground {
                    val aisleList = dbService.listAislesByFlag(kanbanId, false)
                        ?.map {
                            // Every aisle needs a non-null id and name, since the !! operators
                            // throw otherwise.
                            CopyItemVO(it.id!!, it.name!!)
                        }
                    return@runInBackground aisleList
                }
                postValue(list)
            }
        }
    }

    /**
     * 复制卡片到选中的看板和分区
     */
    fun copyCard(selectedBoardId: String, selectedAisleId: String): DataListing<CardDTO> {
        return MutableDataListing<CardDTO>().apply {
            launch {
                state.postValue(State.LOADING)
                runInBackground {
                    // Reads currentCardInfo outside the try, so calling this before getCardInfo
                    // has set it throws rather than posting an error state.
                    val q = CardCopyQ(cardId, currentCardInfo.boardId!!, selectedBoardId, selectedAisleId)
                    val result = try {
                        val baseRes = boardApi.copyCard(q).execute().body()
                            ?: throw DataException("Response Body is null.")
                        // checkError yields the created card data; a null body or null data
                        // becomes a DataException posted to state, and the work stops.
                        val cardDO = baseRes.checkError() ?: throw DataException("Data is null.")
                        cardDO
                    } catch (e: Throwable) {
                        state.postValue(State.error(e))
                        return@runInBackground
                    }
                    var resultCardDTO = dbService.getCard(result.id)
                    // When the new card is not yet in the local database it is converted and a
                    // create event is broadcast; if it is already there, no event is sent.
                    if (resultCardDTO == null) {
                        resultCardDTO = dbService.convertCard(result)
                        eventBus.post(CardEvent(CMD_KB_CARD_CREATE, resultCardDTO))
                    }
                    // The last argument records whether the copy landed in the same board as the
                    // source card.
                    statistics.copyCard(result.kanbanId, result.id, result.kanbanId == currentCardInfo.boardId)
                    // LOADED is posted before the card data, and only on success.
                    state.postValue(State.LOADED)
                    data.postValue(resultCardDTO)
                }
            }
        }
    }

    /**
     * Mutable holder for a destination board and aisle; getCardInfo fills the aisle fields after
     * construction when the aisle is looked up separately.
     */
    class BoardAisleTarget(
        var boardId: String? = null,
        var boardName: String? = null,
        var aisleId: String? = null,
        var aisleName: String? = null
    )

    companion object

}
