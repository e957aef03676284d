/*
 * Backs the screen for copying an aisle to another board: it chooses a default target board,
 * builds grouped board nodes for picking one, filters those nodes by keyword, and sends the copy
 * request. Each loader reads local data through BoardDbOperationService inside runInBackground and
 * posts the result to a fresh LiveData. boardId and aisleId must be assigned before
 * getDefaultBoard, copyAisle or getAisleById run, and nodes must be assigned before searchNodes is
 * used.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.event.AisleEvent
import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import com.chad.library.adapter.base.entity.node.BaseNode
import im.valmeno.xrb.http.kanban.KanbanAisleCopyQ
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_CREATE
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates

/**
 * serviceToken selects the services from ServiceRouter and is also matched against observerAIds
 * and member roles.
 */
class CopyAisleFacade(val serviceToken: String) : BaseViewModel() {
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(
            serviceToken,
            BoardDbOperationService::class.java
        )
    }
    private val boardApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java)
            .create(KanbanApi::class.java)
    }

    /**
     * Reading this before assignment throws IllegalStateException, so callers set it first.
     */
    var boardId: String by Delegates.notNull()

    var aisleId: String by Delegates.notNull()

    /**
     * Only ever set from the direct lookup of boardId in getDefaultBoard, never from the board
     * chosen to replace it.
     */
    var board: BoardDTO? = null

    val boardLiveData = MutableLiveData<BoardDTO>()

    /**
     * Searched by searchNodes and read when a subscription starts, so it should hold the tree from
     * obtainGroupKanban.
     */
    var nodes: List<BaseNode> = emptyList()

    /**
     * Posts the same result to the returned LiveData and to boardLiveData; the value can be null.
     */
    fun getDefaultBoard(): LiveData<BoardDTO> = MutableLiveData<BoardDTO>().also {
        launch {
            val board = runInBackground {
                var dto = dbOperationService.getBoardById(boardId)
                if (dto != null) {
                    this@CopyAisleFacade.board = dto
                }

                val memberRole =
                    MemberRoleResolver.resolveMemberRole(dto, serviceToken)
                // For an observer the board is replaced, tried in order: a non-observer board that
                // sits in a real group, then the first board the token does not observe, then null
                // if there is none.
                if ("observer" == memberRole) {
                    // 如果当前是观察者, 则找一个当前操作人参与的看板
                    val list = dbOperationService.listBoards(false)
                        ?.filter { !(it.observerAIds.contains(serviceToken)) }
                    if (list.isNullOrEmpty()) {
                        return@runInBackground null
                    }

                    val kanbanGroups = dbOperationService.listKanbanGroups()
                        ?.filter { it.id != "no_group_id" }
                        ?.filter { !it.kanbanIds.isNullOrEmpty() }
                    if (kanbanGroups.isNullOrEmpty()) {
                        // Without usable groups, the first candidate board is used.
                        return@runInBackground list.firstOrNull()
                    }

                    val kanbanIds = mutableListOf<String>().also { res ->
                        kanbanGroups.forEach {
                            if (!it.kanbanIds.isNullOrEmpty()) {
                                it.kanbanIds?.let(res::addAll)
                            }
                        }
                    }
                    val opBoards = list.filter { kanbanIds.contains(it.id) }
                    // 取非观察者看板
                    val nonObservers =
                        opBoards.filter { "observer" != MemberRoleResolver.resolveMemberRole(it, serviceToken) }
                    dto = nonObservers.firstOrNull()
                    if (dto == null) {
                        // list is non-empty at this point, so this yields the first entry of list.
                        dto =
                            (list + opBoards).firstOrNull()
                    }


                }
                return@runInBackground dto
            }
            it.postValue(board)
            boardLiveData.postValue(board)
        }
    }

    fun obtainGroupKanban(): LiveData<List<RootNode>> = MutableLiveData<List<RootNode>>().also {
        launch {
            // Each board lands in at most one group: the first group that lists it. Boards left
            // over go to a trailing "未分组" root. Example: boards A, B and C, with group G1 listing
            // [A,B] and G2 listing [B,C], give G1 = A,B and G2 = C, with no ungrouped root.
            val groupKanbans = runInBackground<List<RootNode>> {
                var list: MutableList<BoardDTO>? = dbOperationService.listBoards(false)
                    ?.filter { !(it.observerAIds.contains(serviceToken)) }?.toMutableList()


                val kanbanGroups = dbOperationService.listKanbanGroups()
                    ?.filter { it.id != "no_group_id" }

                // With no real groups, one ungrouped root holds every candidate board, even when
                // that list is empty or null.
                if (kanbanGroups.isNullOrEmpty()) {
                    return@runInBackground listOf(RootNode("未分组", list?.map {
                        ItemKanbanNode(
                            it
                        )
                    }?.toMutableList()))
                }

                // Groups with empty kanbanIds are dropped. Groups that match no remaining board
                // still appear with empty children.
                val res: MutableList<RootNode> = kanbanGroups
                    .filter { !it.kanbanIds.isNullOrEmpty() }
                    .map { group ->
                        RootNode(group.name, list?.let {
                            it.filter { item -> group.kanbanIds?.contains(item.id) ?: false }.apply {
                                // it here is the outer list, so boards claimed by this group are
                                // taken out before the next group is matched.
                                it.removeAll(this)
                            }
                                .map { ItemKanbanNode(it) }
                        }?.toMutableList()).apply {
                            this.groupId = group.id
                        }
                    }.toMutableList()

                if (!list.isNullOrEmpty()) {
                    res.add(RootNode("未分组", list?.map { ItemKanbanNode(it) }?.toMutableList()))
                }

                res
            }
            it.postValue(groupKanbans)
        }
    }

    /**
     * Returns at once. The caller watches state (LOADING, then LOADED or error) and data on the
     * returned listing.
     */
    fun copyAisle(aisleName: String, selectedBoardId: String): DataListing<AisleDTO> {
        val result = MutableDataListing<AisleDTO>()
        launch {
            result.state.postValue(State.LOADING)
            runInBackground {
                val q = KanbanAisleCopyQ(aisleId, aisleName, boardId, selectedBoardId)
                // A missing body or a missing checked payload becomes a DataException, and
                // runCatching turns it and any network error into a failure.
                val copyAisle = runCatching {
                    boardApi.copyKanbanAisle(q).execute().body()?.let { baseRes ->
                        baseRes.checkError() ?: throw DataException("Data is null.")
                    } ?: throw DataException("Response Body is null.")
                }
                copyAisle.onSuccess { res ->
                    val saveAisle =
                        dbOperationService.saveAisle(selectedBoardId, res.aisle)
                    // Other screens hear about the new aisle through this event before this
                    // listing reports LOADED.
                    ServiceRouter.getService(serviceToken, EventBusService::class.java)
                        .post(AisleEvent(CMD_KB_AISLE_CREATE, saveAisle!!))
                    // State is posted before data, so state observers see LOADED before the aisle
                    // arrives.
                    result.state.postValue(State.LOADED)
                    result.data.postValue(saveAisle)
                }
                copyAisle.onFailure {
                    result.state.postValue(State.error(it))
                }
            }
        }
        return result
    }


    fun getAisleById(): LiveData<AisleDTO> = MutableLiveData<AisleDTO>().also {
        launch {
            val aisle = runInBackground {
                return@runInBackground dbOperationService.getAisle(aisleId)
            }
            it.postValue(aisle)
        }
    }

    /**
     * 检索节点数据
     */
    fun searchNodes(keyWord: String): Observable<List<BaseNode>> {
        // The filtering runs on the io scheduler and the single result is delivered on the main
        // thread.
        return Observable.create<List<BaseNode>> { emitter ->
            val result = mutableListOf<BaseNode>()
            nodes.forEach {
                if (it is ItemKanbanNode) {
                    // A board with a null name counts as a match, and an empty keyword matches
                    // every board.
                    if (it.boardDTO?.name?.contains(keyWord) != false) {
                        result.add(it)
                    }
                } else if (it is RootNode) {
                    // Roots are rebuilt as copies holding only matching board children, keeping
                    // groupId. A root with no matches is left out, and node types other than the
                    // two checked are ignored.
                    it.childNode?.let { children ->
                        val child = children.filter {
                            it is ItemKanbanNode && (it.boardDTO?.name?.contains(keyWord) != false)
                        }
                        if (child.isNotEmpty()) {
                            result.add(RootNode(it.title, child.toMutableList()).apply {
                                this.groupId = it.groupId
                            })
                        }
                    }
                }
            }

            emitter.onNext(result)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    class ViewModeFactory(private val serviceToken: String) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds a CopyAisleFacade whatever modelClass asks for, so it is only meant for this
            // class.
            return CopyAisleFacade(serviceToken) as T
        }
    }

}
