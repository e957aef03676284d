/*
 * A ViewModel that builds notification lists for display. It reads stored notices, fills each one
 * with the acting user's name, avatar and parsed texts, and sets its read flag from the current
 * account's unread id list. It then pulls further notices from the server and returns them as
 * (unread, all) pairs. The companion holds a paging cursor shared by every instance: the last
 * notice id and a has-more flag. observeDisplayData and pullNoticesFromServer write that cursor,
 * and reset clears it. Coroutine work runs in uiScope, tied to viewModelJob, while Rx streams do
 * their I/O on the io scheduler and deliver on the main thread.
 */
package cn.valmeno.xrb.notification

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.notification.sdk.NoticeConfig
import cn.valmeno.xrb.notification.sdk.NoticeDTO
import cn.valmeno.xrb.notification.sdk.NoticeService
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import cn.zenranix.socket.sdk.NoticeSendMessageService
import com.alibaba.android.arouter.launcher.ARouter
import im.valmeno.xrb.http.operation.model.OperationActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * serviceToken is passed to every ServiceRouter lookup made with it here and to NoticeParser, so
 * it picks which service instances this ViewModel talks to.
 */
internal class NoticeFacade(val serviceToken: String) : ViewModel() {
    companion object{
        /**
         * Both cursor fields live in the companion, so they outlive any single ViewModel and every
         * instance reads and writes the same values.
         */
        private var lastNoticeId = ""
        @Volatile
        private var hasMore = true
        /**
         * Puts the cursor back to its starting state: more pages assumed and no last id.
         */
        fun reset() {
            setHasMore(true)
            setLastNoticeId("")
        }
        fun setLastNoticeId(id: String) {
            lastNoticeId = id
        }
        fun setHasMore(hasMore: Boolean) {
            this.hasMore = hasMore
        }
        fun getLastNoticeId() = lastNoticeId
        fun hasMore() = hasMore
    }
    /**
     * Each service is resolved on first use, so constructing the ViewModel performs no lookups.
     */
    private val noticeService: NoticeService by lazy {
        ServiceRouter.getService(serviceToken, NoticeService::class.java)
    }
    private val userService: UserService by lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }
    private val noticeParser: NoticeParser by lazy {
        NoticeParser(serviceToken)
    }
    private val messageService: NoticeSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, NoticeSendMessageService::class.java)
    }

    /**
     * Because this is a SupervisorJob, one failing child coroutine does not cancel the others
     * launched in uiScope.
     */
    private val viewModelJob by lazy {
        SupervisorJob()
    }

    private val uiScope by lazy {
        CoroutineScope(Dispatchers.Main + viewModelJob)
    }


    /**
     * Takes the first user from a one-id synchronous lookup; a null or empty result yields a
     * placeholder UserDTO carrying the deactivated-account name, so callers always get a user.
     */
    private fun fetchUser(accountId: String) : UserDTO {
        val users = userService.obtainUsersSync(listOf(accountId))
        return if (users != null && users.isNotEmpty()) {
            users[0]
        } else {
            UserDTO(accountId).apply {
                name = "[帐号已注销]"
            }
        }
    }

    /**
     * Sorts by gmtCreate descending and compares the sign of the Long difference rather than
     * returning it. For example, o1 at 1000 and o2 at 900 give delta 100, which returns -1, so o1
     * sorts first.
     */
    private class NewestFirstComparator : Comparator<NoticeDTO> {
        override fun compare(o1: NoticeDTO, o2: NoticeDTO): Int {
            val delta = o1.gmtCreate - o2.gmtCreate
            return when {
                delta > 0L -> -1
                delta < 0L -> 1
                else -> 0
            }
        }
    }

    /**
     * 获取消息中的操作活动
     */
    fun getOperationActivity(activityId:String):DataListing<OperationActivity>{
        // The holder is returned at once and filled later; postValue lets the results be set from
        // any thread.
        val liveData = MutableDataListing<OperationActivity>()
        uiScope.launch {
            liveData.state.postValue(State.LOADING)
            val returnData = withContext(Dispatchers.IO) {
                ServiceRouter.getService(serviceToken, NoticeService::class.java).getOperationActivity(activityId)
            }
            // A null result posts only an error state, so data is never set in that case.
            if (returnData != null) {
                liveData.data.postValue(returnData)
                liveData.state.postValue(State.LOADED)
            } else {
                liveData.state.postValue(State.error(APIServerException("获取运营活动信息失败")))
            }
        }
        return liveData
    }
    /**
     * 添加通知消息
     * @param noticeDTO NoticeDTO
     * @return LiveData<NoticeDTO>
     */
    fun addNotice(noticeDTO: NoticeDTO): LiveData<NoticeDTO> {
        // Mutates and returns the caller's own object. isRead is forced to false after
        // fillNoticeDetails, which overrides the unread-list check, so an added notice always
        // shows as unread.
        val liveData = MutableLiveData<NoticeDTO>()
        uiScope.launch {
            val returnData = withContext(Dispatchers.IO) {
                fillNoticeDetails(noticeDTO)
                noticeDTO.isRead = false
                noticeDTO
            }
            liveData.postValue(returnData)
        }
        return liveData
    }


    /**
     * 标记所有消息为已读
     */
    fun markAllNoticesRead(notices:List<NoticeDTO>): Observable<Boolean> {
        // Changes only the in-memory flags and makes no service call; the stream always emits true
        // once and then completes.
        return  Observable.create<Boolean> {emitter ->
            notices.filter { !it.isRead }.forEach{x ->x.isRead = true}
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 标记已读
     */
    fun markRead(noticeId: String) {
        // Fire-and-forget on ThreadHelper, so the caller gets no result or error back.
        ThreadHelper.execute (Runnable {
            messageService.readNotice(noticeId)
        })
    }

    /**
     * 按业务标记已读
     */
    fun markReadByType(type: Int) {
        ThreadHelper.execute (Runnable {
           messageService.sendNoticeType(type)
        })
    }

    /**
     * 初次加载数据
     */
    fun observeDisplayData(onNext: Consumer<Pair<List<NoticeDTO>,List<NoticeDTO>>>): Observable<Pair<List<NoticeDTO>,List<NoticeDTO>>> {
        // Emits twice overall: first the local pair, which goes to onNext on the main thread, then
        // the server result, which goes to the subscriber. An empty or null local list produces a
        // pair of empty lists.
        return Observable.create<Pair<List<NoticeDTO>,List<NoticeDTO>>> { emitter ->
            val localNotices =obtainAllLocalNotices()
            emitter.onNext(
                if (!localNotices.isNullOrEmpty()) {
                    Pair(localNotices.filter { !it.isRead }, localNotices)
                } else {
                    Pair(arrayListOf(), arrayListOf())
                }
            )
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(onNext)
            .observeOn(Schedulers.io())
            .map{
                // Local notices are sorted newest first, so first() is the newest id; an empty
                // local list sets the cursor to "".
                setLastNoticeId(if (it.second.isEmpty()) "" else it.second.first().id)
                //是否拉取最新的通知
                val pullLatestNotices = it.second.isEmpty()
                //拉取上次请求的id
                val noticeId = if (pullLatestNotices) getLastNoticeId() else (if (it.second.isNotEmpty()) it.second.first().id else "")
                val result = pullNoticesFromServer(noticeId, pullLatestNotices)
                // A NoticeConfig event is posted after every server pull, even one that returns
                // nothing.
                ServiceRouter.getService(serviceToken,EventBusService::class.java).post(NoticeConfig())
                result
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 加载更多数据
     */
    fun loadMoreNotices(lastId: String): Observable<Pair<MutableList<NoticeDTO>,MutableList<NoticeDTO>>> {
        // Always uses latest mode, so it also moves the cursor and hasMore; the lists are copied
        // to mutable ones so the caller can append to them.
        return Observable.just(lastId)
            .map{
                pullNoticesFromServer(lastId,true).let { Pair(it.first.toMutableList(), it.second.toMutableList()) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取未读通知数
     * @return Int
     */
    fun getUnreadCount(): Int {
        // Returns 0 when the account info or its unread id list is null.
        return userService.obtainMyAccountInfo()?.unreadNoticeIds?.size ?: 0
    }

    fun openWebExplorer(context: Context, url: String, type: Int){
        // Tracking runs after navigation is started, with the caller's type and a fixed system
        // category label.
        ARouter.getInstance().build("/mine/web/explorer/index")
                .withString("url",url)
                .navigation(context)
       //数据埋点
        ServiceRouter.getService(CommonTrackService::class.java).trackMessageClick(type,"系统")
    }

    /**
     * 跳转到看板
     * @param context Context?
     * @param boardId String?
     */
    fun openBoard(context: Context, boardId: String?, type: Int){
        // A null or empty boardId skips both the navigation and the tracking call.
        if (boardId == null || boardId.isEmpty()){
            return
        }
        ARouter.getInstance()
            .build("/board/detail/board/index")
            .withString("boardId", boardId)
            .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
            .navigation(context)
        //数据埋点
        ServiceRouter.getService(CommonTrackService::class.java).trackMessageClick(type,"看板")
    }

    /**
     * 跳转到卡片详情
     * @param context Context?
     * @param boardId String?
     * @param cardId String?
     */
    fun openCard(context: Context, boardId:String?,cardId:String?, type: Int){

        // Both ids are required; if either is missing, nothing is opened or tracked.
        if (boardId == null || boardId.isEmpty()){
            return
        }
        if (cardId == null || cardId.isEmpty()){
            return
        }

        ARouter.getInstance()
            .build("/card/detail/index")
            .withString("cardId", cardId)
            .withString("boardId", boardId)
            .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
            .navigation(context)
        //数据埋点
        ServiceRouter.getService(CommonTrackService::class.java).trackMessageClick(type,"卡片")
    }

    /**
     * Uses the same newest-first ordering as NewestFirstComparator; it is applied to server pages.
     */
    private class NewestFirstOrder : Comparator<NoticeDTO> {
        override fun compare(o1: NoticeDTO, o2: NoticeDTO): Int {
            val delta = o1.gmtCreate - o2.gmtCreate
            return when {
                delta > 0L -> -1
                delta < 0L -> 1
                else -> 0
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the job stops any coroutine still running, so LiveData returned by the
        // methods above may then never receive a value.
        viewModelJob.cancel()
    }

    /**
     * 初始化通知详情
     */
    fun fillNoticeDetails(noticeDTO: NoticeDTO):NoticeDTO {
        // An empty or null banLiId marks the account as logged out and leaves the avatar
        // unchanged.
        val user= fetchUser(noticeDTO.accountId)
        noticeDTO.operationName = user.name
        if (user.banLiId.isNullOrEmpty()) {
            noticeDTO.isLogoutAccount = true
        } else {
            noticeDTO.operationAvatarUrl = user.avatar
        }
        noticeDTO.topContent = noticeParser.buildOperateText(noticeDTO.operationName, noticeDTO)
        noticeDTO.centerContent = noticeParser.buildSummaryText(noticeDTO)
        val accountDto = userService.obtainMyAccountInfo()
        // A notice counts as read when its id is absent from the unread list or the account info
        // is null. For unread ids [a, b], id c gives indexOf -1, so it is read; id a gives 0, so
        // it is unread.
        noticeDTO.isRead = (accountDto?.unreadNoticeIds?.indexOf(noticeDTO.id) ?: -1) == -1
        return noticeDTO
    }

    /**
     * 获取所有本地的通知
     * @return List<NoticeDTO>
     */
    private fun obtainAllLocalNotices(): List<NoticeDTO>? {
        // Makes one batch user lookup for all account ids and matches the users per notice;
        // account info is fetched again for each notice.
        val list = noticeService.getAllNotices().toMutableList()
        list?.apply {
            val accounts = map { it.accountId }.toList()
            val users = userService.obtainUsersSync(accounts)
            QtLog.logError("obtainAllLocalNotices:size = ${list.size}")
            for (n in list) {
                val user =  users?.find { user ->
                    user.accountId == n.accountId
                } ?: UserDTO(n.accountId).apply {
                    name = "[帐号已注销]"
                }
                n.operationName = user.name
                if (user.banLiId.isNullOrEmpty()){
                    n.isLogoutAccount = true
                } else {
                    n.operationAvatarUrl = user.avatar
                }
                n.topContent = noticeParser.buildOperateText(n.operationName, n)
                n.centerContent = noticeParser.buildSummaryText(n)
                val accountDto = userService.obtainMyAccountInfo()
                n.isRead = (accountDto?.unreadNoticeIds?.indexOf(n.id) ?: -1) == -1
            }
            // Sorting newest first here is what lets observeDisplayData take first() as the newest
            // id.
            sortWith(NewestFirstComparator())
        }
        return list
    }

    private fun pullLatestNotices(nextIndex: String):List<NoticeDTO>{
        // Query type 2 fetches a single page starting from the given index.
        return fetchNoticesFromServer(2,nextIndex)
    }

    private fun pullAllNotices(nextIndex: String):List<NoticeDTO>{
        // The loop stops on an empty batch or after a batch of fewer than 100. A full batch
        // continues from its first, newest id. Each batch goes to the front of the list: 250
        // notices come back as 100, 100 and 50 over three calls, and end up ordered 50, 100, 100.
        val thisNotices = mutableListOf<NoticeDTO>()
        var index = nextIndex
        do {
            val notices =fetchNoticesFromServer(1, index)
            if (notices.isEmpty()){
                break
            }
            if (notices.size < 100){
                thisNotices.addAll(0,notices)
                break
            } else {
                index = notices.first().id
                thisNotices.addAll(0,notices)
            }
        } while (true)
        return thisNotices
    }

    /**
     * The cursor changes only in latest mode, to the newest id, with hasMore set to size >= 100;
     * 100 results give true and 37 give false. An empty result leaves the cursor unchanged and
     * returns empty lists.
     */
    private fun pullNoticesFromServer(id :String,loadLatest: Boolean): Pair<List<NoticeDTO>,List<NoticeDTO>> {
        val notices= if (loadLatest){
            pullLatestNotices(id)
        } else {
            pullAllNotices(id)
        }
        return if (notices.isNotEmpty()) {
            val unreadNotices = notices.filter { !it.isRead }
            if (loadLatest)  setLastNoticeId(notices.first().id)
            if (loadLatest) setHasMore(notices.size >= 100)
            Pair(unreadNotices, notices)
        } else {
            Pair(arrayListOf(), arrayListOf())
        }
    }


    /**
     * 从服务器分页拉取通知
     * @param type Int
     * @param nextIndex String
     * @return List<NoticeDTO>
     */
    private fun fetchNoticesFromServer(type: Int, nextIndex: String): List<NoticeDTO> {
        // Each page gets one batch user lookup, is filled the same way as local notices, and is
        // sorted newest first before it is returned.
        val list = noticeService.queryNotices(type, nextIndex).toMutableList()
        list?.apply {
            QtLog.logTrace("obtainNoticeFromServer:size = ${list.size}")
            val accounts = list.map { it.accountId }
            val users = userService.obtainUsersSync(accounts)
            for (n in list) {
                val user =  users?.find { user ->
                    user.accountId == n.accountId
                } ?: UserDTO(n.accountId).apply {
                    name = "[帐号已注销]"
                }
                n.operationName = user.name
                if (user.banLiId.isNullOrEmpty()){
                    n.isLogoutAccount = true
                } else {
                    n.operationAvatarUrl = user.avatar
                }
                n.topContent = noticeParser.buildOperateText(n.operationName, n)
                n.centerContent = noticeParser.buildSummaryText(n)
                val accountDto = userService.obtainMyAccountInfo()
                n.isRead = (accountDto?.unreadNoticeIds?.indexOf(n.id) ?: -1) == -1
            }
            list.sortWith(NewestFirstOrder())
        }
        return  list ?: arrayListOf()
    }
}
