/*
 * Lets a screen pick and change one member's role on the board given at construction. HTTP,
 * database, event bus and pay services are resolved lazily through ServiceRouter with
 * serviceToken. fetchRoleList loads pay info into payInfo, which isKanbanObserverMemberEnabled
 * reads, so checking before that load yields false. updateMemberRole needs userId set, sends the
 * update to the server, then broadcasts the locally stored board and reports progress through the
 * returned listing's state and data.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.user.sdk.PayLocalStatus
import cn.valmeno.xrb.user.sdk.PayService
import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.http.kanban.KanbanMemberRoleUpdateQ
import im.valmeno.xrb.http.user.UserPaySyncR
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE

class UpdateMemberRoleFacade(
        val serviceToken: String,
        val boardId: String
) : BaseViewModel() {

    /**
     * Built on first use from the HttpService registered under serviceToken; the services below
     * are resolved lazily the same way.
     */
    private val boardApi: KanbanApi by lazy {
        val service = ServiceRouter.getService(serviceToken, HttpService::class.java)
        return@lazy service.create(KanbanApi::class.java)
    }

    private val boardDbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    private val eventBusService: EventBusService by lazy {
        ServiceRouter.getService(serviceToken, EventBusService::class.java)
    }

    private val payService: PayService by lazy {
        ServiceRouter.getService(serviceToken, PayService::class.java)
    }

    /**
     * Must be assigned before updateMemberRole runs, since reading an unset lateinit property
     * throws.
     */
    lateinit var userId: String
    lateinit var userRole: String
    /**
     * Stays null until fetchRoleList's background load succeeds; a failed load leaves it
     * unchanged.
     */
    var payInfo: UserPaySyncR? = null

    var roleIndex = 0

    /**
     * True only for VALID_NO_EXPIRE status with a plan promise granting KANBAN_OBSERVER_MEMBER; a
     * null payInfo, plan or promise, or any other status, gives false.
     */
    fun isKanbanObserverMemberEnabled() = payInfo?.let {
        when (payService.getPayLocalStatus(it)) {
            PayLocalStatus.NO_ACTIVE_LICENSE, PayLocalStatus.VALID_EXPIRE -> false
            PayLocalStatus.VALID_NO_EXPIRE -> it.plan?.promise?.let {
                payService.functionPromise(it, PayFeatures.KANBAN_OBSERVER_MEMBER)
            } ?: false
        }
    } ?: false

    fun fetchRoleList(): LiveData<List<String>> {
        return MutableLiveData<List<String>>().apply {
            launch {
                runInBackground {
                    try {
                        payInfo = payService.obtainUserPayInfo()
                    } catch (error: Throwable) {
                        // The failure is only logged, so the fixed role list below is still
                        // posted.
                        QtLog.error("getUserPayInfo failed,error msg:${error.message} ")
                    }
                }
                postValue(listOf("admin", "member", "observer"))
            }
        }
    }

    fun updateMemberRole(role: String): DataListing<Boolean> {
        return MutableDataListing<Boolean>().apply {
            launch {
                state.postValue(State.LOADING)
                runInBackground {
                    val q = KanbanMemberRoleUpdateQ(boardId, userId, role)
                    try {
                        // A null body is turned into a DataException, so it ends in State.error
                        // like any exception checkError throws.
                        boardApi.updateKanbanMemberRole(q).execute().body()?.checkError()
                                ?: throw DataException("Response Body is null.")
                    } catch (th: Throwable) {
                        state.postValue(State.error(th))
                        // Skips the board lookup, the event and data, so callers see only the
                        // error state.
                        return@runInBackground
                    }
                    // The event is posted only when the board is found locally; LOADED and true
                    // are posted either way.
                    val dto = boardDbOperationService.findBoardByKey(boardId, userId, role)
                    dto?.let { board ->
                        eventBusService.post(BoardEvent(CMD_KANBAN_MEMBER_ROLE_UPDATE, board))
                    }
                    state.postValue(State.LOADED)
                    data.postValue(true)
                }
            }
        }
    }
}
