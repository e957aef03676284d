/*
 * Backs the board settings screen for one board, identified by boardId and by serviceToken, which
 * is also used as the current account id. Services are looked up lazily through ServiceRouter.
 * Reads come from the local board database, and board actions go out over the socket message
 * service on ThreadHelper threads. The activity feed comes from a cached JSON file or from the
 * paged HTTP API, and each activity is filled in with its author's name and avatar. boardDTO must
 * be assigned before any member that reads it is called; results come back as LiveData, as
 * DataListing, or as Observables that run on the io scheduler and emit on the main thread.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.FileUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RxUtils
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.board.sdk.model.ActivityDTO
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.ActivityService
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.service.model.db.BoardMemberDO
import cn.valmeno.xrb.board.ui.domain.ActivityVO
import cn.valmeno.xrb.board.ui.domain.toActivityVO
import cn.valmeno.xrb.board.ui.helper.ActivityParser
import cn.valmeno.xrb.login.sdk.LoginService
import cn.valmeno.xrb.user.sdk.PayService
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.UserInfoUpdateEvent
import cn.zenranix.socket.sdk.BoardSendMessageService
import cn.zenranix.socket.sdk.ConnectService
import cn.zenranix.socket.sdk.EventCallback

import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.JsonHelper
import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.http.kanban.KanbanActivityListR
import im.valmeno.xrb.http.kanban.KanbanProtectionUpdateQ
import im.valmeno.xrb.http.kanban.model.Activity
import im.valmeno.xrb.msg.KanbanActivityService
import im.valmeno.xrb.msg.action.SubscribeAction

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * serviceToken is the key for every service lookup, and isBoardAdmin and isBoardObserver compare
 * it against account id lists.
 */
class BoardSettingFacade(
    val serviceToken: String,
    val boardId: String,
) : BaseFacade() {
    /**
     * Each service below is looked up on first access and then kept for the facade's lifetime, so
     * the first lookup happens on whichever thread touches it first.
     */
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    private val mBoardMessageService: BoardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }

    private val activityService: ActivityService by lazy {
        ServiceRouter.getService(serviceToken, ActivityService::class.java)
    }

    private val activityParser: ActivityParser by lazy { ActivityParser(serviceToken) }
    /**
     * loginService is the only service here looked up without serviceToken.
     */
    private val loginService: LoginService by lazy { ServiceRouter.getService(LoginService::class.java)}
    private val userService: UserService by lazy { ServiceRouter.getService(serviceToken, UserService::class.java) }
    /**
     * Builds the KanbanApi from the token's HttpService; updateProtection and getActivityPage use
     * it.
     */
    private val boardApi : KanbanApi by lazy { ServiceRouter.getService(serviceToken, HttpService::class.java).create(
        KanbanApi::class.java) }
    private val payService : PayService by lazy { ServiceRouter.getService(serviceToken, PayService::class.java) }

    /**
     * Must be assigned before isBoardAdmin, isBoardObserver, getBoardMembers, isAllAdmins,
     * updateArchiveState, buildShareMessage, yieldBoard or updateProtection is used; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var boardDTO: BoardDTO

    /**
     * Returns at once; the LiveData gets the first stored group whose kanbanIds contain boardId,
     * or null when no group matches or the group list is null.
     */
    fun getKanbanGroupByKanbanId():LiveData<KanbanGroupDTO?> {
        val kanbanGroup = MutableLiveData<KanbanGroupDTO?>()
        launchUI {
            val kanbanGroupDto : KanbanGroupDTO?  = runInBackground {
                dbOperationService.listKanbanGroups()?.firstOrNull { it.kanbanIds?.contains(boardId) == true }
            }
            kanbanGroup.postValue(kanbanGroupDto)
        }
        return kanbanGroup
    }

    val isBoardAdmin: Boolean
        get() = boardDTO.adminIds.contains(serviceToken)

    /**
     * The returned LiveData stays empty until the background check of KANBAN_PROTECTION_MODE posts
     * its value.
     */
    fun isFeatureAvailable() : MutableLiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        launchUI {
            runInBackground {
                liveData.postValue(payService.isFeatureAvailable(PayFeatures.KANBAN_PROTECTION_MODE))
            }
        }
        return liveData
    }


    val isBoardObserver: Boolean
        get() = boardDTO.observerAIds.contains(serviceToken)

    /**
     * Queries the database on every read, on the caller's thread.
     */
    val isBoardSaved: Boolean
        get() = dbOperationService.hasBoard(boardId)

    val isWeChatInstalled: Boolean
        get() = loginService.isWXAppInstalled

    /**
     * Reads the board fresh from the database rather than using boardDTO, and throws
     * KANBAN_NOT_EXIST when no row exists; the share methods call it, so they throw too.
     */
    fun loadBoardDTO(): BoardDTO {
        return dbOperationService.getBoardById(boardId) ?: throw APIServerException(
            ErrorCode.KANBAN_NOT_EXIST.code,
            ErrorCode.KANBAN_NOT_EXIST.message
        )
    }

    /**
     * 查询当前看板的所有成员
     */
    fun getBoardMembers(): Observable<List<UserDTO>> {
        // Emits exactly one list and then completes; an exception thrown inside subscribe reaches
        // the subscriber as onError.
        return Observable.create<List<UserDTO>>(object : ObservableOnSubscribe<List<UserDTO>> {
            override fun subscribe(emitter: ObservableEmitter<List<UserDTO>>) {
                val boardMemberDOList: List<BoardMemberDO> = dbOperationService.listBoardMembers(boardId) ?: emptyList<BoardMemberDO>()
                // An empty member table short-circuits before boardDTO is read.
                if (boardMemberDOList.isEmpty()) {
                    emitter.onNext(emptyList())
                    emitter.onComplete()
                    return
                }
                // 按角色对成员分组
                val boardMemberDOMap: MutableMap<String?, MutableList<BoardMemberDO>> =
                    LinkedHashMap<String?, MutableList<BoardMemberDO>>()
                // Groups rows by role; only the "member" and "observer" groups are read below,
                // because admins come from boardDTO.adminIds instead.
                for (bmdo in boardMemberDOList) {
                    boardMemberDOMap.getOrPut(bmdo.role){ mutableListOf<BoardMemberDO>() }.add(bmdo)
                }
                // 看板成员排序规则，1：看板管理员；2：看板成员；3：看板观察者
                var orderIds: MutableList<String> = ArrayList<String>()
                // 先把看板的管理员给放上来
                var boardAdminIds: List<String> = boardDTO.adminIds
                // Only the first three admin ids are ordered; for example, with five admins the
                // fourth and fifth are not added from adminIds.
                if (boardDTO.adminIds.size > 3) {
                    // 看板管理员超过3个时只获取前三个
                    boardAdminIds = boardAdminIds.subList(0, 3)
                }
                orderIds.addAll(boardAdminIds)
                // 组装成员
                val members =
                    boardMemberDOMap["member"]?.map { it.accountId } ?: emptyList<String>()
                orderIds.addAll(members)
                // 组装观察者
                val observers =
                    boardMemberDOMap["observer"]?.map { it.accountId } ?: emptyList<String>()
                orderIds.addAll(observers)
                val size = orderIds.size
                val userDTOList = ArrayList<UserDTO>()
                // 按 ID 查询用户信息，最多取 13 个
                if (size <= 13) {
                    userDTOList.addAll(
                        dbOperationService.listUsers(orderIds) ?: emptyList()
                    )
                } else {
                    // Otherwise users are fetched in windows until 13 users are collected or the
                    // next window would pass the end of orderIds.
                    var start = 0
                    val scope = 13
                    var end = scope
                    while (userDTOList.size < scope && end <= size) {
                        // 批量获得用户信息
                        val singleList = dbOperationService.listUsers(orderIds.subList(start, end))
                        if (singleList != null) {
                            userDTOList.addAll(singleList)
                        }
                        val userDTOSize = userDTOList.size
                        if (userDTOSize < scope) {
                            start = end
                            // The next window asks for as many ids as users are still missing.
                            // Example: with 20 ids, the window 0..13 yields 11 users, so start
                            // becomes 13 and end becomes 13 - 11 + 13 = 15. With 14 ids, end 15
                            // exceeds the size and the loop stops at 11 users.
                            end = scope - userDTOSize + end
                        }
                    }
                }
                // 组装成员角色
                for (user in userDTOList) {
                    // 获取对应的 role 类型
                    val boardMemberDO: BoardMemberDO? =
                        boardMemberDOList.firstOrNull { it.accountId == user.accountId }
                    // 数据异常时默认为成员，数据异常是特殊情况，Default 为成员
                    user.role = boardMemberDO?.role ?: "member"
                }
                // The member list is logged at error level.
                QtLog.logError("boardMembers:" + userDTOList)
                emitter.onNext(userDTOList)
                emitter.onComplete()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Built from AppConfig.socketIo plus "/kanban/" plus boardId; both share methods send it as
     * the link.
     */
    val kanbanUrl: String
        get() = AppConfig.socketIo + "/kanban/" + boardId


    /**
     * Sends a join for this board and account on a background thread; nothing is returned to the
     * caller.
     */
    fun refreshBoard() {
        ThreadHelper.execute {
            mBoardMessageService.sendBoardJoin(
                    boardId,
                    serviceToken
            )
        }
    }

    /**
     * Sends one JSON-encoded SubscribeAction for this board's activity service; the callback only
     * logs the reply. unsubscribeActivity sends the same payload under "unsubscribe".
     */
    fun subscribeActivity() {
        val subscribe = SubscribeAction(KanbanActivityService(boardId))
        ServiceRouter.getService(serviceToken, ConnectService::class.java)
                .dispatch("subscribe", arrayOf<Any>(JsonHelper.encode(SubscribeAction.serializer(), subscribe)),
                        SubscribeLogCallback()
                )
    }

    fun unsubscribeActivity() {
        val unsubscribe = SubscribeAction(KanbanActivityService(boardId))
        ServiceRouter.getService(serviceToken, ConnectService::class.java)
                .dispatch("unsubscribe", arrayOf<Any>(JsonHelper.encode(SubscribeAction.serializer(), unsubscribe)),
                        UnsubscribeLogCallback()
                )
    }

    /**
     * Kotlin's list minus drops every occurrence of each admin id, so the result is true only when
     * every given account is an admin, and also for an empty list. Example: [a, b] with admins [a]
     * leaves [b], giving false.
     */
    fun isAllAdmins(memberDTO: List<UserDTO>): Boolean {
        val memberIds = memberDTO.map { it.accountId }
        return (memberIds - boardDTO.adminIds).toSet().isEmpty()
    }

    /**
     * Sends the opposite of the current isArchived; the local boardDTO is not changed here.
     */
    fun updateArchiveState() {
        ThreadHelper.execute {
            mBoardMessageService.sendBoardJoinFlag(
                    boardId,
                    !boardDTO.isArchived
            )
        }
    }

    fun buildShareMessage(shareUrl: String): String {
        return "$shareUrl/欢迎查看云舟协作「${boardDTO.name}」"
    }

    fun setNotifyEnabled(isSet: Boolean) {
        ThreadHelper.execute { mBoardMessageService.sendBoardStatus(boardId, isSet) }
    }

    /**
     * When the database has no row for the id, returns a new UserDTO whose name marks the account
     * as deregistered; this placeholder has no banLiId set here.
     */
    private fun getUserOrDeleted(accountId: String): UserDTO {
        val list: List<UserDTO>? = dbOperationService.listUsers(mutableListOf(accountId))
        return if (list.isNullOrEmpty()) {
            UserDTO(accountId).apply {
                name = "[帐号已注销]"
            }
        } else list[0]
    }

    /**
     * Reads the first page that getActivityPage cached in "<activity path>/<boardId>.txt". A
     * missing file or a null read emits an empty list, and a decode failure reaches the subscriber
     * as onError.
     */
    fun getActivities(): Observable<List<ActivityVO>> {
        return Observable.create<List<ActivityVO>>(object : ObservableOnSubscribe<List<ActivityVO>> {
            override fun subscribe(emitter: ObservableEmitter<List<ActivityVO>>) {
                val path: String = FileUtils.getBoardActivityPath(
                        AppContext.context,
                        serviceToken
                )
                val historyFile = File(path, "$boardId.txt")
                var activityVOs: List<ActivityVO> = emptyList()
                if (historyFile.exists()) {
                    // history file exists, try to read cache
                    val jsonString: String? = FileUtils.readTextFile(historyFile)
                    if (jsonString != null) {
                        val data = JsonHelper.decode(KanbanActivityListR.serializer(), jsonString)
                        val list: List<Activity> = data.resultList
                        activityVOs = list.map { it.toActivityVO() }
                        // Enrichment does one user lookup per activity; this runs on the io
                        // thread.
                        activityVOs = resolveActivityVOs(activityVOs)
                    }
                }
                emitter.onNext(activityVOs)
                emitter.onComplete()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Throws, and so emits onError, when the server returns no user. When judgeUpdate reports a
     * change, a UserInfoUpdateEvent carrying the avatarUpdate result is posted on the event bus
     * before emitting.
     */
    fun refreshUserInfo(item: UserDTO): Observable<Pair<Boolean, UserDTO>> {
        return Observable.create<Pair<Boolean, UserDTO>>(object : ObservableOnSubscribe<Pair<Boolean, UserDTO>> {
            override fun subscribe(emitter: ObservableEmitter<Pair<Boolean, UserDTO>>) {
                val finalUser: UserDTO = userService.obtainUserFromServer(item.accountId)
                        ?: throw APIServerException("获取用户信息失败")
                val isUpdate = item.judgeUpdate(finalUser)

                if (isUpdate) {
                    // 用户信息有变动，通知修改
                    val event = UserInfoUpdateEvent(
                            finalUser,
                            item.avatarUpdate(finalUser)
                    )
                    ServiceRouter.getService(serviceToken, EventBusService::class.java)
                            .post(event)
                }
                // The server copy takes the board role from the item passed in, so the caller
                // keeps the role that getBoardMembers assigned.
                finalUser.role = item.role
                emitter.onNext(Pair(isUpdate, finalUser))
                emitter.onComplete()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends visibility over the socket only; updateProtection, by contrast, goes through HTTP and
     * updates the stored board.
     */
    fun setKanbanProtection(isProtect : Boolean) {
        ThreadHelper.execute {
             mBoardMessageService.sendBoardVisibility(boardId,isProtect)
        }
    }

    /**
     * Does the same enrichment as the loop in resolveActivityVOs, but for one ActivityDTO.
     */
    fun buildActivityVO(activity: ActivityDTO): ActivityVO {
        val activityVO = activity.toActivityVO()
        val user = getUserOrDeleted(activityVO.accountId)
        activityVO.operationName = user.name
        val ban = user.banLiId
        if (ban == null || ban.isEmpty()) {
            // 帐号已注销
            activityVO.isLogoutAccount = true
        } else {
            activityVO.operationAvatarUrl = user.avatar
        }
        activityVO.renderContent = activityParser.describeActivity(user.name, activityVO)
        return activityVO
    }

    /**
     * Requires boardDTO.name to be non-null; the !! runs inside the background task, so a null
     * name fails there rather than in the caller.
     */
    fun yieldBoard() {
        ThreadHelper.execute {
            mBoardMessageService.sendBoardYield(
                    boardId,
                    boardDTO.name!!
            )
        }
    }

    /**
     * An empty lastId requests the first page. The API result is unwrapped, delayed 100 ms, and
     * mapped on io, then emitted on the main thread.
     */
    fun getActivityPage(lastId: String?): Observable<List<ActivityVO>> {
        return boardApi.listKanbanActivities(
                boardId,
                2,
                lastId ?: ""
        )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                // 拆开响应结果
                .compose(RxUtils.unwrapObservable())
                .delay(100, TimeUnit.MILLISECONDS)
                // 转换响应结果
                .map(object : Function<KanbanActivityListR, List<ActivityVO>> {
                    // 本地保存第一次请求的动态，并且处理动态对象
                    override fun apply(activityListR: KanbanActivityListR): List<ActivityVO> {
                        // An empty page returns an empty list and leaves the cache file as it was.
                        return if (activityListR.resultList.isEmpty()) {
                            emptyList()
                        } else {
                            // Only the first page overwrites the cache file that getActivities
                            // reads.
                            if (lastId == null || lastId.isEmpty()) {
                                val dataPath: String = FileUtils.getBoardActivityPath(
                                        AppContext.context,
                                        serviceToken
                                )
                                val dir = dataPath
                                val fileName = "$boardId.txt"
                                FileUtils.writeStringToFile(
                                        JsonHelper.encode(KanbanActivityListR.serializer(), activityListR),
                                        dir,
                                        fileName
                                )
                            }
                            resolveActivityVOs(activityListR.resultList.map { it.toActivityVO() })
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * sortWith sorts in place, so the list is copied first; the ActivityVO objects themselves are
     * shared with the input and filled in place.
     */
    private fun resolveActivityVOs(list: List<ActivityVO>): List<ActivityVO> {
        // 根据时间降序排序,最近的动态日期靠前展示 list排序,需要copy一份
        val activityVOs: MutableList<ActivityVO> = list.toMutableList()
        activityVOs.sortWith(ActivityCreateComparator.INSTANCE)
        for (vo in activityVOs) {
            // 根据accountId获取成员的头像和名称
            val user = getUserOrDeleted(vo.accountId)

            vo.operationName = user.name

            val ban = user.banLiId
            // A null or empty banLiId marks the author as deregistered and leaves the avatar
            // unset; the name is still shown.
            if (ban == null || ban.isEmpty()) {
                // 帐号已注销
                vo.isLogoutAccount = true
            } else {
                vo.operationAvatarUrl = user.avatar
            }

            vo.renderContent = activityParser.describeActivity(user.name, vo)
        }
        return activityVOs
    }


    /**
     * Fetches the name from the database on each call, and an empty name is sent when it is null.
     */
    fun shareBoardInvite(@DrawableRes icon : Int) {
        loginService.shareMiniProgram(
                loadBoardDTO().name ?: "",
                "邀请你加入云舟协作",
                kanbanUrl,
                boardId,
                icon
        )
    }

    /**
     * Posts LOADING, then either LOADED followed by the new value, or an error state. Both a
     * thrown exception and a null response body end up in result as a failure.
     */
    fun updateProtection(protection: Boolean) : DataListing<Boolean> {
        val listing = MutableDataListing<Boolean>()
        launchUI {
            listing.state.postValue(State.LOADING)
            runInBackground {
                val q = KanbanProtectionUpdateQ(boardId, protection)
                val result = runCatching {
                    boardApi.updateKanbanProtection(q).execute().body()
                            ?.let { it.checkError() }?:throw DataException("Response Body is null.")
                }
                // On failure the stored board and boardDTO are left unchanged and no data is
                // posted.
                if(result.isSuccess){
                    // 同步本地保存的保护状态
                    dbOperationService.updateBoard(boardDTO.apply { this.protection = protection })
                    boardDTO.protection = protection
                    listing.state.postValue(State.LOADED)
                    listing.data.postValue(protection)
                }
                result.exceptionOrNull()?.let {
                    listing.state.postValue(State.error(it))
                }
            }
        }

        return listing
    }

    fun shareBoardText(@DrawableRes icon: Int) {
        // A null board name is shown as empty text inside the message.
        val text = "我正在使用“${loadBoardDTO().name ?: ""}”看板，点击查看。"
        loginService.shareWebpageToTimeline(
                text,
                "邀请你加入云舟协作",
                kanbanUrl,
                icon
        )
    }

    /**
     * Sorts by gmtCreate in descending order, so newer activities come first.
     */
    private class ActivityCreateComparator private constructor() : Comparator<ActivityVO> {
        override fun compare(o1: ActivityVO, o2: ActivityVO): Int {
            val result = o1.gmtCreate - o2.gmtCreate
            // Maps the sign of the difference to -1, 1 or 0; for example, 200 against 100 gives
            // -1, which puts the newer item first.
            return if (result > 0) {
                -1
            } else if (result < 0) {
                1
            } else 0
        }

        companion object {
            // 饿汉单例模式
            val INSTANCE: ActivityCreateComparator = ActivityCreateComparator()
        }
    }

    /**
     * Both log callbacks expect a non-null array with at least one element; anything else throws
     * inside the callback.
     */
    private class SubscribeLogCallback : EventCallback {
        override fun call(os: Array<Any?>?) {
            QtLog.logError("订阅看板动态：" + os!![0])
        }
    }

    private class UnsubscribeLogCallback : EventCallback {
        override fun call(os: Array<Any?>?) {
            QtLog.logError("取消订阅看板动态：" + os!![0])
        }
    }
}
