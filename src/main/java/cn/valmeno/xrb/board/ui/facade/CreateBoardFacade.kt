/*
 * Backs a board-creation screen: it loads the target group, usage info, pay info and themes into
 * LiveData, then creates or copies a board on the server, saves it locally and posts a BoardEntry
 * event. Services are looked up through ServiceRouter with this facade's tag. Work runs inside
 * launch with runInBackground, and results are delivered with postValue. State is shared between
 * calls: loadBoardThemes fills payInfo, which hasKanbanThemeColor reads, so themes must load
 * first. loadKanbanGroup may write groupId, and createBoard and copyBoard then read it.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.api.TicketApi
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RxUtils
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.board.sdk.event.BoardEntry
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.BoardThemeDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.user.sdk.PayLocalStatus
import cn.valmeno.xrb.user.sdk.PayService

import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.http.kanban.KanbanCopyQ
import im.valmeno.xrb.http.kanban.KanbanCreateQ
import im.valmeno.xrb.http.user.UserFunctionTicketQ
import im.valmeno.xrb.http.user.UserPaySyncR
import im.valmeno.xrb.http.user.UserUsedInfoR

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CreateBoardFacade(val tag: String) : BaseViewModel() {
    /**
     * Each lazy service is resolved with this facade's tag on first access only, then reused.
     */
    private val dbOperation by lazy {
        ServiceRouter.getService(tag, BoardDbOperationService::class.java)
    }

    private val boardApi by lazy {
        ServiceRouter.getService(tag, HttpService::class.java).create(KanbanApi::class.java)
    }

    private val payService by lazy {
        ServiceRouter.getService(tag, PayService::class.java)
    }

    private val webViewApi by lazy {
        ServiceRouter.getService(tag, HttpService::class.java).create(TicketApi::class.java)
    }

    /**
     * Set only when loadBoardThemes fetches pay info successfully; while it is null,
     * hasKanbanThemeColor returns false.
     */
    var payInfo: UserPaySyncR? = null

    /**
     * Written by loadUserUsedInfo, which resets it to null when the request fails.
     */
    var usedInfo: UserUsedInfoR? = null

    /** 看板源id ；仅创建副本看板使用 **/
    var sourceKanbanId: String? = null

    var boardName: String? = null

    var selectedIndex = 0

    var firstCreate = false

    /** 看板分组id **/
    var groupId: String? = null

    /**
     * Maps both no-group markers to null so server requests carry no group, e.g. "ID_NO_GROUP"
     * gives null and "g1" stays "g1"; the local position update in createBoard uses the raw
     * groupId instead.
     */
    private val validGroupId: String?
        get() = when (groupId) {
            "no_group_id", "ID_NO_GROUP" -> null
            else -> groupId
        }

    /**
     * 判断看板创建数量是否达到上限.
     * @return LiveData<Boolean> true 代表可以创建更多的看板，false 代表已经到达了上限.
     */
    fun isKanbanCreateFeatureAvailable(): MutableLiveData<Boolean> {
        // The LiveData starts empty and gets its value from the background block, so observers see
        // nothing until the pay check finishes.
        val res = MutableLiveData<Boolean>()
        launch {
            runInBackground {
                val availableFeature = payService.isFeatureAvailable(PayFeatures.KANBAN_CREATE_COUNT)
                res.postValue(availableFeature)
            }
        }
        return res
    }

    fun hasKanbanThemeColor(): Boolean {
        // payInfo 为 null 代表数据请求失败或者没有数据，此时取消当前方法请求
        val safePayInfo = payInfo ?: return false
        // The when covers every PayLocalStatus; only VALID_NO_EXPIRE with a non-null plan promise
        // can give true, and the feature check is then delegated to functionPromise.
        return when (payService.getPayLocalStatus(safePayInfo)) {
            PayLocalStatus.VALID_NO_EXPIRE -> {
                val promise = safePayInfo.plan?.promise
                if (promise != null) {
                    payService.functionPromise(promise, PayFeatures.KANBAN_THEME_COLOR)
                } else false
            }
            PayLocalStatus.NO_ACTIVE_LICENSE -> false
            PayLocalStatus.VALID_EXPIRE -> false
        }
    }

    fun loadKanbanGroup(): LiveData<KanbanGroupDTO> {
        val res = MutableLiveData<KanbanGroupDTO>()
        launch {
            // A null groupId falls through to the first stored group (not the "no_group_id" entry,
            // which holds only the order of ungrouped boards), whose id is written back
            // into groupId so later create and copy calls use it. A "no_group_id" value, or an id
            // missing from the database, yields the no-group placeholder.
            var resultData: KanbanGroupDTO? = null
            // Copied to a local val so the null and string checks smart-cast against one stable
            // value.
            val safeGroupId = groupId
            if (safeGroupId == null) {
                resultData = null
            } else if (safeGroupId == "no_group_id") {
                resultData = KanbanGroupDTO.createNoGroup()
            } else {
                resultData = runInBackground {
                    dbOperation.getKanbanGroup(safeGroupId) ?: KanbanGroupDTO.createNoGroup()
                }
            }
            if (resultData != null) {
                res.postValue(resultData)
                return@launch
            }
            // 没有可用分组时取第一个分组
            val firstGroup = runInBackground {
                dbOperation.listKanbanGroups()?.firstOrNull { it.id != "no_group_id" }
            }
            // groupId is overwritten only when a real group exists; with a null list or only the
            // no-group entry it stays null and the placeholder is posted.
            firstGroup?.let { groupId = it.id }
            res.postValue(firstGroup ?: KanbanGroupDTO.createNoGroup())
        }
        return res
    }

    fun loadUserUsedInfo(): LiveData<UserUsedInfoR> {
        val res = MutableLiveData<UserUsedInfoR>()
        launch {
            val result = runInBackground {
                kotlin.runCatching {
                    // execute() is a blocking call, which is why it sits in runInBackground; a
                    // null body, or a null result from checkError, throws and runCatching turns it
                    // into a failure.
                    val baseRes = boardApi.getUsedUserInfo().execute().body()
                        ?: throw DataException("Response Body is null.")
                    baseRes.checkError() ?: throw DataException("Data is null.")
                }
            }
            result.onFailure {
                QtLog.logError("getUserUsedInfo failed,error msg:${it.message} ")
            }
            usedInfo = result.getOrNull()
            // On failure null is posted, so observers get an explicit null instead of waiting
            // forever.
            res.postValue(usedInfo)
        }
        return res
    }

    fun loadBoardThemes(): LiveData<List<BoardThemeDTO>> {
        val res = MutableLiveData<List<BoardThemeDTO>>()
        launch {
            val result = runInBackground {
                kotlin.runCatching {
                    payService.obtainUserPayInfo()
                }
            }
            result.onSuccess {
                payInfo = it
            }
            result.onFailure {
                QtLog.logError("getUserPayInfo failed,error msg:${it.message} ")
            }
            // Themes come from the database whatever the pay request did, and they are posted
            // after the pay attempt, so payInfo is already set when observers get the themes.
            res.postValue(runInBackground { dbOperation.listBoardThemes() })
        }
        return res
    }

    fun createBoard(boardName: String, theme: BoardThemeDTO): Flowable<BoardDTO> {
        return Flowable
            .create({
                val boards = dbOperation.listBoardSummaries()
                // Emits true when the stored summaries are null or number at most one, e.g. 0 or 1
                // boards gives true and 2 gives false; this flag is the first KanbanCreateQ
                // argument.
                it.onNext(boards == null || boards.size <= 1)
                it.onComplete()
            }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                boardApi.createKanban(
                    KanbanCreateQ(it, validGroupId, boardName, theme.color.toLong())
                ).subscribeOn(Schedulers.io())
                    .compose(RxUtils.unwrapFlowable())
                    .observeOn(Schedulers.io())
                    .map {
                        // A null conversion result or a null id throws inside map, and the
                        // Flowable ends with onError instead of emitting a board.
                        val kanbanDTO = dbOperation.convertKanban(it)!!
                        // Puts the new board at position 0 of its group's ordering; a null groupId
                        // uses the "no_group_id" ordering key.
                        dbOperation.updateCardPosition(groupId ?: "no_group_id", it.id, 0)
                        ServiceRouter.getService(tag, EventBusService::class.java)
                            .post(BoardEntry(kanbanDTO, groupId))
                        // 看板埋点
                        ServiceRouter.getService(tag, BoardStatisticsService::class.java)
                            .trackBoardCreated(kanbanDTO.id!!)
                        return@map kanbanDTO
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reports progress through state: LOADING first, then LOADED with data, or an error. An unset
     * sourceKanbanId makes the !! throw inside runCatching, so it also ends as an error state.
     */
    fun copyBoard(boardName: String, theme: BoardThemeDTO): DataListing<BoardDTO> {
        val res = MutableDataListing<BoardDTO>()
        launch {
            res.state.postValue(State.LOADING)
            val result = runInBackground {
                runCatching {
                    val baseRes = boardApi.copyKanban(
                        KanbanCopyQ(
                            sourceKanbanId!!, boardName, validGroupId, theme.color.toLong()
                        )
                    ).execute().body() ?: throw DataException("Response Body is null.")
                    baseRes.checkError() ?: throw DataException("Data is null.")
                }
            }
            result.onSuccess { kanban ->
                // 保存Kanban至数据库
                val boardDTO = dbOperation.convertKanban(kanban)!!
                // 发送更新UI事件
                ServiceRouter.getService(tag, EventBusService::class.java)
                    .post(BoardEntry(boardDTO, groupId))
                // 返回创建成功看板
                res.state.postValue(State.LOADED)
                // State is posted before data, so a state observer may see LOADED before the board
                // value arrives.
                res.data.postValue(boardDTO)
            }
            result.onFailure { e ->
                res.state.postValue(State.error(e))
            }
        }
        return res
    }

    /**
     * Requests a function ticket string. A null body raises APIServerException and a missing
     * ticket raises DataException; both end as an error state.
     */
    fun createTicket(): DataListing<String> {
        val res = MutableDataListing<String>()
        launch {
            res.state.postValue(State.LOADING)
            val result = runInBackground {
                runCatching {
                    val baseRes = webViewApi.requestFunctionTicket(
                        UserFunctionTicketQ(60)
                    )
                        .execute()
                        .body()
                        ?: throw APIServerException("BaseRes is null.")
                    baseRes.checkError()
                        ?.ticket
                        ?: throw DataException("BaseRes UserFunctionTicket data is null.")
                }
            }
            result.onSuccess {
                res.state.postValue(State.LOADED)
                res.data.postValue(it)
            }
            result.onFailure {
                res.state.postValue(State.error(it))
            }
        }
        return res
    }
}
