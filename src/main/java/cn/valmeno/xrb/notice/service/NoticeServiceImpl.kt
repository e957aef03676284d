/*
 * Serves the notices of the account named by the service token. init(Token) stores the token, and
 * the lazily built converter, DAO, HTTP API and user service all read it on first use.
 * registerConverter maps socket commands to NoticeConverter calls that keep local notices up to
 * date. Paged server lists and operation activities come from NoticeApi, and the unread count
 * comes from the local notices and the account's info. Network or server failures are logged and
 * turn into an empty list or null.
 */
package cn.valmeno.xrb.notice.service

import android.content.Context
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.notification.sdk.NoticeDTO
import cn.valmeno.xrb.notification.sdk.NoticeService
import cn.valmeno.xrb.user.sdk.UserService
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.operation.OperationActivityInfoQ
import im.valmeno.xrb.http.operation.model.OperationActivity
import im.valmeno.xrb.http.user.UserNoticeListQ
import im.valmeno.xrb.http.user.UserNoticeListR
import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_CREATE
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_READ
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_READ_ALL
import im.valmeno.xrb.msg.mo.user.NoticeMO
import im.valmeno.xrb.msg.mo.user.NoticeReadAllMO
import im.valmeno.xrb.msg.mo.user.NoticeReadMO
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The notices of one account (the token): those the socket delivers are kept in the local
 * database by NoticeConverter; the server's list and operation activities are fetched on demand.
 */
@Route(path = "/notice_service/service/index")
class NoticeServiceImpl : NoticeService {

    /**
     * Must be set by init(Token) before any other call; every lazy field below reads it on first
     * use.
     */
    private lateinit var serviceToken: String

    private val converter by lazy { NoticeConverter(serviceToken) }
    private val noticeDao by lazy { NoticeDao(ServiceRouter.getService(serviceToken, DBService::class.java).dbManager) }
    private val api by lazy { ServiceRouter.getService(serviceToken, HttpService::class.java).create(NoticeApi::class.java) }
    private val userService by lazy { ServiceRouter.getService(serviceToken, UserService::class.java) }

    override fun init(token: Token) {
        serviceToken = token.toStringToken()
    }

    override fun init(context: Context) {
    }

    override fun registerConverter(): Map<Int, ((accountId: String, abstractBody: AbstractBody) -> Boolean)?> {
        // Read once here so that all three lambdas share the same converter; each lambda casts the
        // body to the type its command carries.
        val converter = this.converter
        return mapOf(
            CMD_NOTICE_CREATE to { accountId, body -> converter.addNotice(accountId, body as NoticeMO) },
            CMD_NOTICE_READ to { accountId, body -> converter.markNoticeRead(accountId, body as NoticeReadMO) },
            CMD_NOTICE_READ_ALL to { accountId, body -> converter.markAllNoticesRead(accountId, body as NoticeReadAllMO) }
        )
    }

    /**
     * One page of the server's notices in direction [type], after notice [lastId] (empty: the
     * first page).
     */
    override fun queryNotices(type: Int, lastId: String): List<NoticeDTO> = try {
        // An empty lastId is sent as null, which Retrofit leaves out of the query. Any exception,
        // from the call or from checkError, or a missing body gives an empty list.
        api.queryNotices(type, lastId.ifEmpty { null }).execute().body()?.checkError()?.resultList.orEmpty()
            .map { NoticeDTO(it.id, it.accountId, it.operation, it.url, it.gmtCreate, it.param) }
    } catch (e: Exception) {
        QtLog.logWarn("获取通知列表失败:${e.message}")
        emptyList()
    }

    override fun getOperationActivity(activityId: String): OperationActivity? = try {
        // A missing body gives null, as does any exception.
        api.getOperationActivity(activityId).execute().body()?.checkError()
    } catch (e: Exception) {
        QtLog.logWarn("获取运营活动失败:${e.message}")
        null
    }

    override fun getAllNotices(): List<NoticeDTO> = noticeDao.queryNotices().map { NoticeMapper.toNoticeDTO(it) }

    /**
     * Unread notices that came after the notice tab was last cleared (gmtNoticeCount).
     */
    override fun getUnreadCount(): Int {
        val account = userService.obtainMyAccountInfo() ?: return 0
        // Both conditions must hold: with gmtNoticeCount 100, unread notices created at 90 and 120
        // count as 1, and a read notice at 120 counts as 0.
        return noticeDao.queryNotices().count { it.gmtCreate > account.gmtNoticeCount && account.unreadNoticeIds.contains(it.id) }
    }
}

/**
 * Retrofit builds this interface through HttpService.create; each method returns a Call that the
 * service runs synchronously with execute().
 */
internal interface NoticeApi {

    /**
     * The service's type argument is sent as direction, and a null lastId is left out of the
     * query.
     */
    @GET(UserNoticeListQ.URL)
    fun queryNotices(@Query("direction") direction: Int, @Query("lastId") lastId: String?): Call<BaseRes<UserNoticeListR>>

    @GET(OperationActivityInfoQ.URL)
    fun getOperationActivity(@Query("id") id: String): Call<BaseRes<OperationActivity>>
}
