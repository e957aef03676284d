/*
 * Backs a board's member and invite screens: board state and member lists come from the local
 * database, while search, invite links, invite SMS and add history come from KanbanApi. Every
 * collaborator is resolved lazily from ServiceRouter, all but LoginService and ErrorCodeService
 * keyed by serviceToken, so construction itself touches no service. fetchBoard re-reads the board
 * on each call and caches it in `board`, and the admin, observer, share and member-list methods
 * all go through it. Most async methods build an Rx stream that does its work on the io scheduler
 * and delivers on the main thread. Typed search input flows through debounce, the caller's filter,
 * searchUsersV2, mapSearchResult and a retry rule.
 */
package cn.valmeno.xrb.board.ui.facade

import android.widget.TextView
import androidx.annotation.DrawableRes
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RxUtils
import cn.valmeno.xrb.base.service.utils.avatar.AvatarGenerator
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.login.sdk.LoginService
import cn.valmeno.xrb.user.sdk.PayService
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.UserInfoUpdateEvent
import cn.zenranix.socket.sdk.BoardSendMessageService
import com.jakewharton.rxbinding2.widget.RxTextView
import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.checkPhoneNum
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.kanban.KanbanInviteSmsQ
import im.valmeno.xrb.http.kanban.KanbanInviteUrlR
import im.valmeno.xrb.http.user.KanbanMemberAddHistoryInfo
import im.valmeno.xrb.http.user.UserSearchR
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 看板成员/邀请功能业务层
 */
class BoardMemberFacade(
    val serviceToken: String,
    val boardId: String
) {
    // region lazy service 声明
    private val boardMessageService: BoardSendMessageService by lazy {
        // Resolved on first access only, so a facade that never sends messages never looks this
        // service up.
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }
    private val userService: UserService by lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }
    private val loginService: LoginService by lazy {
        ServiceRouter.getService(LoginService::class.java)
    }
    private val boardApi: KanbanApi by lazy {
        // One KanbanApi instance per facade, created by the HttpService registered under this
        // serviceToken.
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(KanbanApi::class.java)
    }
    private val payService: PayService by lazy {
        ServiceRouter.getService(serviceToken, PayService::class.java)
    }
    // endregion

    // region 可变状态
    var board: BoardDTO? = null
        /**
         * Only fetchBoard writes this, so it holds the result of the latest database read,
         * including null when the board row is missing.
         */
        private set

    var position: Int = 0
    // endregion

    // region 看板状态
    /** 检查自己是否是管理员 */
    fun isBoardAdmin(): Boolean {
        // Re-reads the board from the database and compares adminIds with serviceToken, which is
        // used here as the current account id; a missing board or null adminIds gives false.
        return fetchBoard()?.adminIds?.contains(serviceToken) ?: false
    }

    /** 观察观察者功能是否可用 */
    fun observeObserverFeature(): Observable<Boolean> {
        // The pay feature check runs on an io thread and the stream emits exactly one Boolean and
        // completes; an exception from the check reaches onError instead.
        return Observable.create<Boolean>(ObservableOnSubscribe { emitter ->
            emitter.onNext(payService.isFeatureAvailable(PayFeatures.KANBAN_OBSERVER_MEMBER))
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 检查当前用户是否是看板的观察者 */
    fun isBoardObserver(): Boolean {
        // Same lookup as isBoardAdmin but against observerAIds; false when the board or that list
        // is missing.
        return fetchBoard()?.observerAIds?.contains(serviceToken) ?: false
    }

    /** 检查微信是否安装 */
    fun isWeChatInstalled(): Boolean {
        return loginService.isWXAppInstalled()
    }

    /** 获取看板数据并赋值 board 字段 */
    fun fetchBoard(): BoardDTO? {
        // Every call hits the database and overwrites the cached field, even with null.
        board = dbOperationService.getBoardById(boardId)
        return board
    }
    // endregion

    // region 业务方法
    fun getMemberCount(): Int = dbOperationService.countBoardMembers(boardId)

    /** 搜索用户 */
    fun searchUsers(keyWord: String): Flowable<List<UserDTO>> {
        // The map runs before observeOn, so mapSearchResult and its database reads and deletes
        // stay off the main thread.
        return boardApi.searchUser(keyWord)
            .subscribeOn(Schedulers.io())
            .compose(RxUtils.unwrapFlowable())
            .map { result -> mapSearchResult(result, keyWord) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 获取邀请链接 */
    fun obtainInviteUrl(role: String): Flowable<KanbanInviteUrlR> {
        return boardApi.getKanbanInviteUrl(boardId, role)
            .compose(RxUtils.unwrapFlowable())
            .compose(RxUtils.applySchedulers())
    }

    /** 发送邀请短信 */
    fun sendInviteSms(phone: String): Flowable<BaseRes<Any>> {
        // The response is not unwrapped, so a server error code arrives as a normal item and the
        // subscriber must check BaseRes itself.
        return boardApi.sendKanbanInviteSms(
            KanbanInviteSmsQ(boardId, phone)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 分享看板到微信 */
    fun shareBoardToWeChat(url: String, @DrawableRes iconRes: Int) {
        // A missing board or account name becomes an empty string rather than aborting the share;
        // the statistics call that follows passes 1 for this timeline share, while
        // shareBoardInviteLink passes 0.
        val boardName = fetchBoard()?.name ?: ""
        val userName = userService.obtainMyAccountInfo()?.name ?: ""
        loginService.shareWebpageToTimeline(
            "$userName 邀请你加入看板",
            "看板名称:$boardName",
            url,
            iconRes
        )
        ServiceRouter.getService(serviceToken, BoardStatisticsService::class.java)
            .shareSuccess(boardId, 1)
    }

    /** 为分享链接追加邀请文字 */
    fun appendInviteText(shareUrl: String): String {
        // Without a board row the URL comes back unchanged; otherwise the board name is appended,
        // e.g. "u" plus the invite sentence quoting the name.
        val boardDTO = fetchBoard() ?: return shareUrl
        return shareUrl + ",邀请你加入板栗看板「" + boardDTO.name + "」一起协作"
    }

    /** 获取看板成员添加历史 */
    fun loadAddHistory(): Observable<List<UserDTO>> {
        // Server history becomes UserDTOs sorted newest first, each flagged as invited when its
        // accountId is in the board's stored id list.
        return boardApi.listKanbanMemberAddHistory()
            .subscribeOn(Schedulers.io())
            .compose(RxUtils.unwrapObservable())
            .map { response ->
                val existStored = dbOperationService.listCardIds(boardId, false)
                // sortedWith returns a new list, so the server's resultList keeps its order.
                response.resultList
                    .sortedWith(AddTimeComparator())
                    .map { info ->
                        val user = UserDTO(info.accountId)
                        user.banLiId = info.banliNumber
                        user.name = info.name
                        user.banLiId = info.banliNumber
                        // An empty avatar URL is replaced by one generated from name and
                        // accountId, matching mapSearchResult.
                        user.avatar = if (info.avatar.isEmpty()) {
                            AvatarGenerator.generateAvatar(info.name, info.accountId)
                        } else {
                            info.avatar
                        }
                        // A null stored list marks nobody as invited.
                        user.isInvited = existStored != null && existStored.contains(info.accountId)
                        user
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 构建防抖搜索输入流，含过滤、自动搜索和重试逻辑 */
    fun observeSearchInput(
        textView: TextView,
        textFilter: Predicate<CharSequence>
    ): Observable<List<UserDTO>> {
        // textChanges is subscribed on the main thread as RxBinding requires; debounce only passes
        // text after 400 ms without a change, and because it emits on its own scheduler the stream
        // hops back to main so the caller's filter runs there. switchMap then drops any search
        // still running when a newer keyword arrives, so only the latest keyword's results arrive.
        // On error, retry resubscribes the whole chain, including the text source, up to 3 times
        // while SearchRetryPredicate allows it; after that the error ends the stream.
        return RxTextView.textChanges(textView)
            .debounce(400L, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .filter(TextFilterPredicate(textFilter))
            .observeOn(Schedulers.io())
            .switchMap(
                Function<CharSequence, ObservableSource<List<UserDTO>>> { keyWord ->
                    QtLog.logError("执行自动搜索 :keyWord = $keyWord")
                    searchUsersV2(keyWord.toString())
                }
            )
            .retry(3L, SearchRetryPredicate)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 在后台发送成员消息，完成后发出 true */
    fun sendMemberNotice(userDTO: UserDTO): Observable<Any> {
        // sendBoardKick runs on an io thread and true is emitted only after it returns; if it
        // throws, the subscriber gets onError and no value.
        return Observable.create<Any>(ObservableOnSubscribe { emitter ->
            boardMessageService.sendBoardKick(boardId, userDTO.accountId)
            emitter.onNext(true)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 分享看板邀请链接到微信 */
    fun shareBoardInviteLink(url: String, @DrawableRes iconRes: Int) {
        val boardName = fetchBoard()?.name ?: ""
        val userName = userService.obtainMyAccountInfo()?.name ?: ""
        loginService.shareWebpageToSession(
            "$userName 邀请你加入看板",
            "看板名称:$boardName",
            url,
            iconRes
        )
        ServiceRouter.getService(serviceToken, BoardStatisticsService::class.java).shareSuccess(boardId, 0)
    }

    /** 构建初始成员列表（从 DB 读取） */
    fun observeMembers(excludeAdmins: Boolean): Observable<List<UserDTO>> {
        // buildMemberList runs on an io thread because it makes several database reads, and the
        // list is delivered once on main.
        return Observable.create<List<UserDTO>>(ObservableOnSubscribe { emitter ->
            val result = buildMemberList(excludeAdmins)
            emitter.onNext(result)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 按名称与关键字完全相同过滤成员列表 */
    fun filterMembers(keyWord: String, members: List<UserDTO>): Observable<List<UserDTO>> {
        // Match is exact and case-sensitive on the whole name, e.g. keyword "Ann" does not keep a
        // member named "Anna"; the input list is not changed.
        return Observable.create<List<UserDTO>>(ObservableOnSubscribe { emitter ->
            val filtered = members.asSequence()
                .filter { it.name == keyWord }
                .toList()
            emitter.onNext(filtered)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 逐个向成员发送消息，完成后发出 true */
    fun notifyMembers(members: List<UserDTO>): Observable<Any> {
        // Sends one sort message per member in list order; an exception stops the loop, skips the
        // remaining members and goes to onError. An empty list emits true at once.
        return Observable.create<Any>(ObservableOnSubscribe { emitter ->
            members.forEach { member ->
                boardMessageService.sendBoardSort(boardId, member.accountId)
            }
            emitter.onNext(true)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 根据账号 ID 列表获取用户 */
    fun fetchUsersByIds(accountIds: List<String>): Observable<List<UserDTO>> {
        // toMutableList hands the DAO a copy of the ids, and a null result becomes an empty list,
        // so subscribers always get a list.
        return Observable.create<List<UserDTO>>(ObservableOnSubscribe { emitter ->
            val users = dbOperationService.listUsers(accountIds.toMutableList()) ?: emptyList()
            emitter.onNext(users)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 刷新用户信息 */
    fun refreshUserInfo(item: UserDTO): Observable<Pair<Boolean, UserDTO>> {
        // A null server user is thrown inside create and reaches onError. When judgeUpdate reports
        // a change, a UserInfoUpdateEvent is posted before the pair (changed, fresh user) is
        // emitted.
        return Observable.create<Pair<Boolean, UserDTO>>(ObservableOnSubscribe { emitter ->
            val userDTO = userService.obtainUserFromServer(item.accountId)
                ?: throw APIServerException("获取用户信息失败")
            val infoUpdate = item.judgeUpdate(userDTO)
            if (infoUpdate) {
                val changedInfo = UserInfoUpdateEvent(userDTO, item.avatarUpdate(userDTO), false)
                ServiceRouter.getService(serviceToken, EventBusService::class.java).post(changedInfo)
            }
            emitter.onNext(Pair(infoUpdate, userDTO))
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    // endregion

    // region 私有辅助方法
    /** 通过第二个搜索接口搜索用户 */
    private fun searchUsersV2(keyWord: String): Observable<List<UserDTO>> {
        // Unlike searchUsers, this unwraps the response with SearchResponseTransformer, so a
        // failed search arrives as APIServerException for SearchRetryPredicate to judge.
        return boardApi.searchUserList(keyWord)
            .subscribeOn(Schedulers.io())
            .compose(SearchResponseTransformer)
            .map { result -> mapSearchResult(result, keyWord) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 处理 UserSearchR 为 UserDTO 列表，处理手机号特殊逻辑 */
    private fun mapSearchResult(result: UserSearchR, keyWord: String): List<UserDTO> {
        // Three cases: hits become UserDTOs with invite flags; no hits and a phone-number keyword
        // give one placeholder user with an empty accountId, the keyword as mobile and
        // isPhoneNumber set; no hits otherwise give an empty list. Both empty-result cases also
        // delete locally stored user info matching the keyword.
        val resultList = result.resultList
        val users = mutableListOf<UserDTO>()
        if (resultList.isNotEmpty()) {
            val existStored = dbOperationService.listCardIds(boardId, false)
            users.addAll(
                resultList.asSequence().map { user ->
                    UserDTO(user.id).apply {
                        banLiId = user.banliNumber
                        name = user.name
                        avatar = if (user.avatar.isEmpty()) {
                            AvatarGenerator.generateAvatar(user.name, user.id)
                        } else {
                            user.avatar
                        }
                        mobile = user.phone
                        isInvited = existStored != null && existStored.contains(user.id)
                    }
                }.toList()
            )
        } else if (keyWord.checkPhoneNum()) {
            UserDTO("").apply {
                mobile = keyWord
                isPhoneNumber = true
            }.also { users.add(it) }
            // The placeholder is already in the list, so the local deletion does not affect what
            // is returned.
            userService.deleteUserInfoByPhoneNumber(keyWord)
        } else {
            userService.deleteUserInfoByBanLiId(keyWord)
        }
        return users
    }

    /** 从数据库构建成员列表，按管理员、成员、观察者的顺序排列 */
    private fun buildMemberList(excludeAdmins: Boolean): MutableList<UserDTO> {
        // A null member list from the database yields an empty, mutable result.
        val users = mutableListOf<UserDTO>()
        val boardMembers = dbOperationService.listBoardMembers(boardId)
        if (boardMembers == null) return users

        val roleMap = boardMembers.groupBy { it.role }
        val board = fetchBoard()
        // When the board is not in the database or has no adminIds, accounts with role "admin"
        // fill the admin slots instead.
        val adminAccounts = board?.adminIds
            ?: roleMap["admin"]?.map { it.accountId }
            ?: emptyList<String>()
        // At most three admins are kept, e.g. five adminIds give only the first three.
        val finalAdmins = if (adminAccounts.size > 3) adminAccounts.subList(0, 3) else adminAccounts
        val memberAccounts = roleMap["member"]?.map { it.accountId } ?: emptyList<String>()
        val observerAccounts = roleMap["observer"]?.map { it.accountId } ?: emptyList<String>()
        // The order of combined is admins, then members, then observers, and it drives both which
        // users are loaded and, through MemberOrderComparator, their final order.
        val combined = if (excludeAdmins) {
            memberAccounts + observerAccounts
        } else {
            finalAdmins + memberAccounts + observerAccounts
        }
        val userList = dbOperationService.listUsers(combined.toMutableList())
        if (userList != null) {
            users.addAll(userList)
        }
        users.sortWith(MemberOrderComparator(combined))
        for (user in users) {
            // Role comes from the member rows; an account without a row, such as an adminIds
            // entry, is shown as "member". isChecked is cleared so no selection carries over.
            val found = boardMembers.firstOrNull { it.accountId == user.accountId }
            user.role = found?.role ?: "member"
            user.isChecked = false
        }
        return users
    }
    // endregion

    // region 内部类
    private object SearchResponseTransformer : ObservableTransformer<BaseRes<UserSearchR>, UserSearchR> {
        override fun apply(upstream: Observable<BaseRes<UserSearchR>>): ObservableSource<UserSearchR> {
            return upstream.flatMap(SearchResponseMapper)
        }

        private object SearchResponseMapper : Function<BaseRes<UserSearchR>, ObservableSource<UserSearchR>> {
            override fun apply(response: BaseRes<UserSearchR>): ObservableSource<UserSearchR> {
                // Only code 0 with non-null data passes through as the search result; anything
                // else becomes an APIServerException carrying the server code and message.
                return if (response.code == 0 && response.data != null) {
                    Observable.just(response.data)
                } else {
                    Observable.error(APIServerException(response.code, response.message))
                }
            }
        }
    }

    /**
     * Delegates to the caller's predicate; an exception thrown there goes downstream as an error.
     */
    private class TextFilterPredicate(
        private val predicate: Predicate<CharSequence>
    ) : Predicate<CharSequence> {
        override fun test(s: CharSequence): Boolean {
            return predicate.test(s)
        }
    }

    /**
     * The 99999 error code is checked first, so even an IOException with that code is not retried;
     * other IOExceptions are retried, and any remaining error is logged and not retried.
     */
    private object SearchRetryPredicate : Predicate<Throwable> {
        override fun test(throwable: Throwable): Boolean {
            return when {
                ServiceRouter.getService(ErrorCodeService::class.java)
                    .getErrorCode(throwable) == 99999 -> false
                throwable is IOException -> true
                else -> {
                    QtLog.logError("重试搜索：" + throwable.localizedMessage)
                    false
                }
            }
        }
    }

    /**
     * Orders users by their position in accountIds, e.g. with ids [a1, m1, o1] the users come out
     * a1, m1, o1. Each comparison scans the list with indexOf.
     */
    private class MemberOrderComparator(
        private val accountIds: List<String>
    ) : Comparator<UserDTO> {
        override fun compare(first: UserDTO, second: UserDTO): Int {
            val indexA = accountIds.indexOf(first.accountId)
            val indexB = accountIds.indexOf(second.accountId)
            return if (indexA != -1) {
                if (indexB == -1) 1 else indexA - indexB
            } else {
                -1
            }
        }
    }

    /**
     * Arguments are swapped so larger times sort first, e.g. times 5 and 9 give 9 then 5;
     * compareValues treats a null time as smallest, so such entries go last.
     */
    private class AddTimeComparator : Comparator<KanbanMemberAddHistoryInfo> {
        override fun compare(
            first: KanbanMemberAddHistoryInfo,
            second: KanbanMemberAddHistoryInfo
        ): Int {
            return compareValues(second.time, first.time)
        }
    }
    // endregion
}
