/*
 * Provides the routed user service by forwarding nearly every call to a UserRepositor. That
 * repository is built lazily from the database and HTTP services, both resolved with serviceToken.
 * Because serviceToken is lateinit, init(token) must run before any lazy property is first read.
 * The class also supplies a cached map of message handlers keyed by command id. Refreshing the
 * user's own info posts an UpdateSelfEvent when the refresh returns an account.
 */
package cn.valmeno.xrb.user.service

import android.content.Context
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.UpdateSelfEvent
import cn.valmeno.xrb.user.service.api.UserApi
import cn.valmeno.xrb.user.service.cache.UserRepositor
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token
import im.valmeno.dbmanager.DbManager
import im.valmeno.xrb.http.user.UserUpdateInfoQ
import im.valmeno.xrb.http.user.model.UserSelfInfo
import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_RECENT_UPDATE
import im.valmeno.xrb.msg.mo.kanban.UserRecentKanbanUpdateMO
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_COUNT
import im.valmeno.xrb.msg.mo.user.CMD_USER_KANBAN_STAR_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_USER_SELF_PAY_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_USER_SELF_UPDATE
import im.valmeno.xrb.msg.mo.user.NoticeCountMO
import im.valmeno.xrb.msg.mo.user.UserKanbanStarUpdateMO
import im.valmeno.xrb.msg.mo.user.UserPayUpdateMO
import im.valmeno.xrb.msg.mo.user.UserSelfUpdateMO
import java.util.Arrays

@Route(path = "/user/user/service/index")
class UserServiceImpl : UserService {
    /**
     * The router lookup happens on first access, so reading this before init(token) fails on the
     * uninitialized serviceToken.
     */
    private val dbService: DBService by lazy {
        ServiceRouter.getService(serviceToken, DBService::class.java)
    }
    private val api by lazy { ServiceRouter.getService(serviceToken, HttpService::class.java).create(UserApi::class.java) }
    /**
     * Touching any repository-backed method first creates dbService and api, then hands the same
     * token to the repository.
     */
    private val repositor by lazy {
        val manager: DbManager = dbService.dbManager
        val repositor = UserRepositor(manager, api)
        repositor.serviceToken = serviceToken
        return@lazy repositor
    }
    /**
     * Only init(token) sets this; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var serviceToken: String
    private val converter by lazy { UserConverter(serviceToken) }

    override fun init(token: Token) {
        this.serviceToken = token.toStringToken()
    }

    /**
     * The first call fills five handlers, and later calls return the same map instance. Each
     * lambda casts the body to its specific MO type, so a body of another type under that key
     * throws ClassCastException.
     */
    override fun registerConverter(): MutableMap<Int, (accountId: String, event: AbstractBody) -> Boolean> {
        if (this.converters.isNotEmpty()) {
            return this.converters
        }
        // Reading the lazy converter once here means every lambda captures that single instance.
        val converter = this.converter
        // keys are message type ids
        converters.putIfAbsent(CMD_USER_KANBAN_STAR_UPDATE) { accountId, event -> converter.handleKanbanStarUpdate(accountId, event as UserKanbanStarUpdateMO)}
        converters.putIfAbsent(CMD_USER_SELF_UPDATE) { accountId, event -> converter.handleSelfUpdate(accountId, event as UserSelfUpdateMO)}
        converters.putIfAbsent(CMD_NOTICE_COUNT) { accountId, event -> converter.handleNoticeCount(accountId, event as NoticeCountMO)}
        converters.putIfAbsent(CMD_KANBAN_RECENT_UPDATE) { accountId, event -> converter.handleRecentKanbanUpdate(accountId, event as UserRecentKanbanUpdateMO)}
        converters.putIfAbsent(CMD_USER_SELF_PAY_UPDATE) { accountId, event -> converter.handlePayUpdate(accountId, event as UserPayUpdateMO)}
        return this.converters
    }

    /**
     * Callers receive this mutable map itself, so their edits persist across later
     * registerConverter calls.
     */
    private val converters = mutableMapOf<Int, (accountId: String, event: AbstractBody) -> Boolean>()


    /**
     * When the refresh returns null, nothing is posted and null is returned.
     */
    override fun obtainSelfInfo(): MyAccountDTO? {
        val myAccount = repositor.refreshMyAccount()
        if (myAccount != null) {
            val eventService = ServiceRouter.getService(serviceToken, EventBusService::class.java)
            eventService.post(UpdateSelfEvent(myAccount))
        }
        return myAccount

    }

    /**
     * Copies the stored account object into a MyAccountDTO through JsonUtils rather than querying
     * the server.
     */
    override fun obtainMyAccountInfo(): MyAccountDTO? {
        return JsonUtils.convert(repositor.getMyAccountDO(), MyAccountDTO::class.java)
    }

    override fun syncUserSelfInfo(): MyAccountDTO? {
        return repositor.loadMyAccount()
    }

    /**
     * Wraps the single id in a list; null or an empty result both yield null, otherwise the first
     * user.
     */
    override fun obtainUserFromServer(accountId: String): UserDTO? {
        val users = repositor.fetchUsers(Arrays.asList(accountId))
        if (users == null || users.isEmpty()) {
            return null
        }
        return users[0]
    }


    override fun obtainUsersSync(accountIds: List<String>): MutableList<UserDTO>? {
        val userDTOS = repositor.getUsers(accountIds)
        // Resets the checked flag on every returned user before sorting.
        userDTOS?.forEach { it.setChecked(false) }
        // keep the order of the requested ids, unknown ids first
        userDTOS?.sortWith(Comparator { o1, o2 ->
            val index1 = accountIds.indexOf(o1.accountId)
            val index2 = accountIds.indexOf(o2.accountId)
            // For example, requested [a, b, c] and results [c, x, a] become [x, a, c]: x has index
            // -1, and a (0) comes before c (2). Two unknown ids compare as equal.
            if (index1 == index2) 0 else if (index1 == -1) -1 else if (index2 == -1) 1 else index1 - index2
        })
        return userDTOS
    }

    override fun saveMyAccountInfo(user: MyAccountDTO) {
        repositor.saveMyAccount(user)
    }

    override fun updateMineInfo(userUpdateInfoQ: UserUpdateInfoQ): UserSelfInfo? {
        return repositor.updateUserInfo(userUpdateInfoQ)
    }

    override fun updateUserInfo(userDTO: MyAccountDTO): UserSelfInfo? {
        return repositor.updateMyAccount(userDTO)
    }

    /**
     * All three delete methods call logoutUser, each with a different named argument identifying
     * the user.
     */
    override fun deleteUserInfoById(accountId: String) {
        repositor.logoutUser(accountId = accountId)
    }

    override fun deleteUserInfoByBanLiId(banliId: String) {
        repositor.logoutUser(banLiId = banliId)
    }

    override fun deleteUserInfoByPhoneNumber(phoneNumber: String) {
        repositor.logoutUser(mobile = phoneNumber)
    }


    /**
     * Empty; serviceToken comes only from init(token).
     */
    override fun init(context: Context) {
    }

}
