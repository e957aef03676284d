/*
 * Stores and resolves user profiles and the signed-in account's record across three layers: an
 * in-memory UserCache, a local database reached through UserDao, and the remote UserApi. getUsers
 * checks the cache first, then the database, then the server, and refreshes cache entries older
 * than two hours in the background. Account updates call the server first and change local state
 * only after a zero result code. Afterwards the name, banLiId or avatar is written into the stored
 * account row, the matching user row and the cached account object. fetchUsers and logoutUser keep
 * local state in line with the server: ids the server does not return are deleted locally and an
 * AccountLogoutEvent is posted.
 */
package cn.valmeno.xrb.user.service.cache

import android.text.TextUtils
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.base.service.utils.ListUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.avatar.AvatarGenerator
import cn.valmeno.xrb.user.sdk.MyAccountDTO
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.event.AccountLogoutEvent
import cn.valmeno.xrb.user.sdk.event.UpdateInfoEvent
import cn.valmeno.xrb.user.sdk.toMyAccountDTO
import cn.valmeno.xrb.user.service.api.UserApi
import cn.valmeno.xrb.user.service.dao.UserDao
import cn.valmeno.xrb.user.service.model.MyAccountDO
import cn.valmeno.xrb.user.service.model.UserDO
import cn.valmeno.xrb.user.service.model.generateUserDO
import cn.valmeno.xrb.user.service.model.toMyAccountDO
import cn.valmeno.xrb.user.service.model.toMyAccountDTO
import cn.valmeno.xrb.user.service.model.toUserDTO
import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException
import im.valmeno.xrb.http.user.UserUpdateInfoQ
import im.valmeno.xrb.http.user.model.UserSelfInfo
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Built with a database handle and an API client; the DAO, cache and thread pool are created
 * lazily on first use.
 */
internal class UserRepositor(
    private val dbManager: DbManager,
    private val userApi: UserApi
) {

    /**
     * One UserCache instance holds both the list of fetched users and the current account object;
     * every myAccountDO read and write in this class goes through it.
     */
    private val userCache by lazy { UserCache() }

    private val userDao by lazy { UserDao(dbManager) }

    /**
     * Used as the key for ServiceRouter lookups and, in getUsers, compared with account ids to
     * spot the signed-in user; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var serviceToken: String

    /**
     * Shared by fetchUsersConcurrently; at most 10 batches run at once and further batches wait in
     * the pool's queue.
     */
    private val threadPool by lazy { Executors.newFixedThreadPool(10) }


    /**
     * 并发获取用户信息
     */
    private fun fetchUsersConcurrently(accountIds: List<String>): List<UserDTO> {
        // accountIds 按每30个分组
        val userResults = mutableListOf<UserDTO>()
        // All batches are submitted before any get() blocks, so they run in parallel rather than
        // one after another.
        val futureList = mutableListOf<Future<List<UserDTO>?>>()
        // Each chunk from ListUtils.split becomes one task; with chunks of 30, 65 ids would give
        // three tasks of 30, 30 and 5.
        for (accounts in ListUtils.split(accountIds, 30)) {
            val future = threadPool.submit(Callable {
                fetchUsers(accounts)
            })
            futureList.add(future)
        }
        for (future in futureList) {
            try {
                // A null batch (fetchUsers failed) is skipped and a batch that throws is printed
                // and skipped, so the result can hold fewer users than requested; results are
                // appended in submission order.
                future.get()?.let { userResults.addAll(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return userResults
    }

    /**
     * Each entry replaces any cached user with the same accountId.
     */
    private fun cacheUsers(userDOList: List<UserDTO>) {
        userCache.putUsers(userDOList)
    }

    /**
     * 更新我的帐号，其中updateType为-1代表更新昵称，updateType为-2代表更新版理号，其他值代表更新为用户上传的头像地址
     */
    fun updateMyAccount(myAccountDTO: MyAccountDTO): UserSelfInfo? {
        // updateType picks exactly one field to send: -1 sends only the name, -2 only banLiId, and
        // any other value only the avatar, with the other two left null.
        val userUpdateInfoQ = when {
            myAccountDTO.updateType == -1 -> {
                UserUpdateInfoQ(myAccountDTO.name, null, null)
            }
            myAccountDTO.updateType == -2 -> {
                UserUpdateInfoQ(null, myAccountDTO.banLiId, null)
            }
            else -> {
                UserUpdateInfoQ(null, null, myAccountDTO.avatar)
            }
        }

        // Runs synchronously on the calling thread; a null body becomes APIServerException(-500)
        // and a non-zero code is rethrown with the response, and in both cases no local data is
        // changed.
        val baseRes = userApi.updateUserInfo(userUpdateInfoQ).execute().body()
        if (baseRes == null) {
            throw APIServerException(-500, "请求响应为空！")
        }
        if (baseRes.code != 0) {
            throw APIServerException(baseRes)
        }
        // Both rows are read only after the server accepted the change; the user row may be absent
        // and is then skipped.
        val userDO = userDao.findByAccountId(myAccountDTO.accountId)
        val myAccountDO = userDao.findMyAccount()
        when {
            myAccountDTO.updateType == -1 -> {
                // On a name change the avatar is regenerated from the new name and accountId
                // unless it already starts with "http"; an empty or non-http avatar is replaced,
                // and an http URL is kept.
                if (!TextUtils.isEmpty(myAccountDO.avatar)) {
                    if (!myAccountDO.avatar!!.startsWith("http")) {
                        myAccountDO.avatar =
                            AvatarGenerator.generateAvatar(myAccountDTO.name, myAccountDO.accountId)
                    }
                } else {
                    myAccountDO.avatar =
                        AvatarGenerator.generateAvatar(myAccountDTO.name, myAccountDO.accountId)
                }
                myAccountDO.name = myAccountDTO.name
                userDao.saveMyAccount(myAccountDO)
                userCache.myAccountDO = myAccountDO
                // The user row is rebuilt from the account, so the user table picks up the new
                // name and avatar.
                userDao.saveUser(myAccountDO.generateUserDO())
            }
            myAccountDTO.updateType == -2 -> {
                // The cached account, the user row and the account row are each updated
                // separately; a null cache or a missing user row leaves that layer untouched.
                userCache.myAccountDO?.banLiId = myAccountDTO.banLiId
                if (userDO != null) {
                    userDO.banLiId = myAccountDTO.banLiId
                    userDao.saveUser(userDO)
                }
                myAccountDO.banLiId = myAccountDTO.banLiId
                userDao.saveMyAccount(myAccountDO)
            }
            else -> {
                // Prefers the avatar URL returned by the server and falls back to the value the
                // caller sent.
                val avatar = baseRes.data?.avatar
                val resultAvatar = if (avatar != null) {
                    avatar
                } else {
                    myAccountDTO.avatar
                }

                userCache.myAccountDO?.avatar = resultAvatar
                if (userDO != null) {
                    userDO.avatar = resultAvatar
                    userDao.saveUser(userDO)
                }
                myAccountDO.avatar = resultAvatar
                userDao.saveMyAccount(myAccountDO)
            }
        }
        // The server's data may be null even when the code was 0.
        return baseRes.data
    }

    /**
     * 刷新我的帐号数据
     */
    fun refreshMyAccount(): MyAccountDTO? {
        var myAccountDTO: MyAccountDTO? = null
        try {
            // Any exception or non-zero code is swallowed and the method returns null.
            val baseRes = userApi.obtainSelfInfo().execute().body()
            if (baseRes?.code == 0) {
                baseRes.data?.let {
                    val localMyAccountDO = userDao.findMyAccount()
                    val remoteMyAccountDO = it.toMyAccountDO()
                    // JsonUtils conversion is tried first; if it yields null, the extension
                    // conversion from the server object is used instead.
                    myAccountDTO = JsonUtils.convert(remoteMyAccountDO, MyAccountDTO::class.java)
                    if (myAccountDTO == null) {
                        myAccountDTO = it.toMyAccountDTO()
                    }
                    // The update type is computed while the local row still holds the old values;
                    // saving the remote row first would compare it with itself.
                    val updateType = localMyAccountDO.judgeUpdateType(remoteMyAccountDO)
                    val updateInfoEvent = UpdateInfoEvent(updateType, myAccountDTO!!)
                    // The remote record is saved and cached before the event is posted, so
                    // listeners that read the account see the new data.
                    userDao.saveMyAccount(remoteMyAccountDO)
                    userCache.myAccountDO = remoteMyAccountDO
                    ServiceRouter.getService(serviceToken, EventBusService::class.java)
                        .post(updateInfoEvent)
                }
            }
        } catch (e: Exception) {
        }
        return myAccountDTO
    }

    /**
     * 从服务器加载自己的帐号数据，并保存到本地
     */
    fun loadMyAccount(): MyAccountDTO? {
        try {
            // Unlike refreshMyAccount, this overwrites the stored account without comparing it and
            // posts no event; any failure yields null.
            val selfInfo = userApi.obtainSelfInfo().execute().body()
            if (selfInfo?.code == 0) {
                selfInfo.data?.let { userSelfInfo ->
                    val myAccountDO = userSelfInfo.toMyAccountDO()
                    userDao.saveMyAccount(myAccountDO)
                    userCache.myAccountDO = myAccountDO
                    return myAccountDO.toMyAccountDTO()
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo(userUpdateInfoQ: UserUpdateInfoQ): UserSelfInfo? {
        // Uses the same success check as updateMyAccount, but every non-null request field is
        // applied, so one call can change the name, banliNumber and avatar together.
        val baseRes = userApi.updateUserInfo(userUpdateInfoQ).execute().body()
        if (baseRes == null) {
            throw APIServerException(-500, "请求响应为空！")
        }
        if (baseRes.code != 0) {
            throw APIServerException(baseRes)
        }
        val myAccountDO = userDao.findMyAccount()
        // Same avatar rule as in updateMyAccount: a generated avatar follows the name unless the
        // avatar is an http URL.
        userUpdateInfoQ.name?.let {
            if (myAccountDO.avatar.isNullOrEmpty()) {
                myAccountDO.avatar = AvatarGenerator.generateAvatar(it, myAccountDO.accountId)
            } else {
                if (!myAccountDO.avatar!!.startsWith("http")) {
                    myAccountDO.avatar = AvatarGenerator.generateAvatar(it, myAccountDO.accountId)
                }
            }
            myAccountDO.name = it
            userDao.saveMyAccount(myAccountDO)
            userCache.myAccountDO = myAccountDO
            userDao.saveUser(myAccountDO.generateUserDO())
        }
        // The account row is saved first, then the user row if one exists, then the cached account
        // if one is loaded.
        userUpdateInfoQ.banliNumber?.let {
            myAccountDO.banLiId = it
            userDao.saveMyAccount(myAccountDO)
            userDao.findByAccountId(myAccountDO.accountId)?.let { userDO ->
                userDO.banLiId = it
                userDao.saveUser(userDO)
            }
            userCache.myAccountDO?.banLiId = it
        }

        // Stores the avatar from the request, not the one the server returns, unlike
        // updateMyAccount.
        userUpdateInfoQ.avatar?.let {
            myAccountDO.avatar = it
            userDao.saveMyAccount(myAccountDO)
            userDao.findByAccountId(myAccountDO.accountId)?.let { userDO ->
                userDO.avatar = it
                userDao.saveUser(userDO)
            }
            userCache.myAccountDO?.avatar = it
        }
        return baseRes.data
    }

    private fun queryUsers(accountIds: List<String>): List<UserDTO>? {
        // A null result from findByIds is passed through as null, not as an empty list.
        return userDao.findByIds(accountIds)?.map { it.toUserDTO() }
    }

    /**
     * Loads the account from the database once and keeps it in the cache; a DbException is
     * printed, null is returned, and the next call tries the database again.
     */
    fun getMyAccountDO(): MyAccountDO? {
        var myAccountDO = userCache.myAccountDO
        if (myAccountDO == null) {
            try {
                myAccountDO = userDao.findMyAccount()
                userCache.myAccountDO = myAccountDO
            } catch (e: DbException) {
                e.printStackTrace()
            }
        }
        return myAccountDO
    }

    private fun getCachedUser(accountId: String): UserDTO? {
        return userCache.getUserByAccountId(accountId)
    }

    /**
     * Only the first non-null key is used, in the order accountId, mobile, banLiId; a given
     * accountId with no row returns null without trying mobile.
     */
    private fun removeUser(accountId: String?, mobile: String?, banLiId: String?): UserDO? {
        if (accountId != null) {
            val findByAccountId = userDao.findByAccountId(accountId)
            if (findByAccountId != null) {
                userDao.deleteUser(findByAccountId.accountId)
            }
            return findByAccountId
        }

        if (mobile != null) {
            val findByPhone = userDao.findByPhone(mobile)
            if (findByPhone != null) {
                userDao.deleteUser(findByPhone.accountId)
            }
            return findByPhone
        }

        if (banLiId != null) {
            val findByBanLiId = userDao.findByBanLiId(banLiId)
            if (findByBanLiId != null) {
                userDao.deleteUser(findByBanLiId.accountId)
            }
            return findByBanLiId
        }
        return null
    }

    fun saveMyAccount(user: MyAccountDTO) {
        val myAccountDO = user.toMyAccountDO()
        userDao.saveMyAccount(myAccountDO)
        userCache.myAccountDO = myAccountDO
    }

    /**
     * Users are kept in a copy-on-write list and found by a linear search on accountId.
     */
    private class UserCache {

        private val users = CopyOnWriteArrayList<UserDTO>()

        var myAccountDO: MyAccountDO? = null

        fun getUserByAccountId(accountId: String): UserDTO? {
            if (users.isEmpty()) {
                return null
            }
            for (user in users) {
                if (user.accountId == accountId) {
                    return user
                }
            }
            return null
        }

        /**
         * Drops every entry with the same accountId, then appends the new one; putUsers holds the
         * cache's monitor while it runs, but putUser called alone does not.
         */
        fun putUser(userDTO: UserDTO) {
            // Iteration walks a snapshot of the list, so removing inside the loop does not throw
            // ConcurrentModificationException.
            for (user in users) {
                if (user.accountId == userDTO.accountId) {
                    users.remove(user)
                }
            }
            users.add(userDTO)
        }

        @Synchronized
        fun putUsers(accountDOList: List<UserDTO>) {
            for (userDO in accountDOList) {
                putUser(userDO)
            }
        }

        /**
         * Unlike removeUser, this falls through: if accountId matches nothing it tries mobile,
         * then banLiId, and it removes only the first match.
         */
        fun removeUserMatching(accountId: String?, mobile: String?, banLiId: String?): UserDTO? {
            if (users.isEmpty()) {
                return null
            }
            if (accountId != null) {
                for (user in users) {
                    if (user.accountId == accountId) {
                        users.remove(user)
                        return user
                    }
                }
            }

            if (mobile != null) {
                for (user in users) {
                    if (user.mobile == mobile) {
                        users.remove(user)
                        return user
                    }
                }
            }

            if (banLiId != null) {
                for (user in users) {
                    if (user.banLiId == banLiId) {
                        users.remove(user)
                        return user
                    }
                }
            }
            return null
        }
    }

    /**
     * Returns null on a network error, a non-zero code or null data; an empty result list means
     * every requested id is treated as gone and logged out.
     */
    fun fetchUsers(accountIds: List<String>): List<UserDTO>? {
        val resultList = try {
            val baseRes = userApi.obtainUsersSync(accountIds).execute().body()
            if (baseRes == null || baseRes.code != 0) {
                return null
            }
            val list = baseRes.data?.resultList ?: return null
            if (list.isEmpty()) {
                accountIds.forEach {
                    logoutUser(it)
                }
                return null
            }
            list
        } catch (e: Exception) {
            return null
        }
        val userDTOList = mutableListOf<UserDTO>()
        // 处理过程中出错时仍返回已得到的用户
        try {
            // A copy of the requested ids tracks which ones were answered: requesting a, b, c and
            // getting a and c back leaves b, which is then logged out.
            val tempAccountIds = ArrayList(accountIds)
            resultList.forEach {
                val userDO = it.generateUserDO()
                userDao.saveUser(userDO)
                // Each user is saved to the database before conversion; if conversion returns
                // null, the row stays saved but is neither cached nor returned.
                val userDTO = JsonUtils.convert(userDO, UserDTO::class.java)
                if (userDTO != null) {
                    cacheUser(userDTO)
                    userDTOList.add(userDTO)
                }
                val index = tempAccountIds.indexOf(it.id)
                if (index != -1) {
                    tempAccountIds.removeAt(index)
                }
            }
            tempAccountIds.forEach {
                logoutUser(it)
            }
        } catch (e: Exception) {
        }
        // An exception during processing still returns the users handled so far, and leftover ids
        // are then not logged out.
        return userDTOList
    }

    /**
     * 依次从缓存、数据库、接口查询用户信息
     */
    @Synchronized
    fun getUsers(accountIds: List<String>): MutableList<UserDTO>? {
        // Empty ids are dropped; if none remain, a warning is logged and null is returned instead
        // of an empty list.
        val nullPointList = accountIds.filter {
            return@filter it.isNotEmpty()
        }
        if (nullPointList.isEmpty()) {
            QtLog.logWarn("传入的AccountId列表为空")
            return null
        }
        val userDTOList = mutableListOf<UserDTO>()
        val updateList = ArrayList<String>()
        val notFetchQueryList = ArrayList<String>()
        //--1.检索缓存
        val needFetchQueryList = ArrayList<String>()
        nullPointList.forEach {
            val cacheUserDTO = getCachedUser(it)
            if (cacheUserDTO != null) {
                // isInvited is reset on the cached object itself, not on a copy.
                cacheUserDTO.isInvited = false
                userDTOList.add(cacheUserDTO)
                // Expired entries are still returned now and only queued for a background refresh.
                if (isCacheExpired(cacheUserDTO.lastUpdateTime)) {
                    updateList.add(it)
                }
            } else {
                //-2.数据库查询
                needFetchQueryList.add(it)
            }
        }

        if (needFetchQueryList.isNotEmpty()) {
            val resultList = queryUsers(needFetchQueryList)
            if (resultList != null) {
                cacheUsers(resultList)
                userDTOList.addAll(resultList)
                val dbResultIds = resultList.map { it.accountId }
                // Ids missing from the database go to the network step; database hits are not
                // checked for expiry.
                val needFetchList = needFetchQueryList - dbResultIds

                notFetchQueryList.addAll(needFetchList)
            } else {
                notFetchQueryList.addAll(needFetchQueryList)
            }
        }

        //-- 3.并发查询
        if (notFetchQueryList.isNotEmpty()) {
            // 查询自己
            if (notFetchQueryList.contains(serviceToken)) {
                // The signed-in user is built from the stored account instead of being fetched; if
                // no account is available, its id stays in the list and goes to the server.
                getMyAccountDO()?.let {
                    val userDTO = UserDTO(it.accountId).apply {
                        banLiId = it.banLiId
                        name = it.name
                        avatar = it.avatar
                        mobile = it.mobile
                    }
                    userDTOList.add(userDTO)
                    notFetchQueryList.remove(serviceToken)
                }
            }

            if (notFetchQueryList.isNotEmpty()) {
                // Blocks until every batch finishes, while getUsers holds this repository's lock.
                val resultList = fetchUsersConcurrently(notFetchQueryList)
                userDTOList.addAll(resultList)
            }
        }
        // 后台异步更新过期数据
        if (updateList.isNotEmpty()) {
            // The refresh updates the database and cache through fetchUsers; the list returned now
            // keeps the expired entries.
            ThreadHelper.execute {
                fetchUsers(updateList)
            }
        }
        // Results follow lookup order: cache hits, database hits, own account, then server
        // results, not the order of accountIds.
        return userDTOList
    }

    private fun cacheUser(dto: UserDTO) {
        userCache.putUser(dto)
    }

    /**
     * 若参数都为空则会返回false，若被删除的用户存在则返回true
     */
    fun logoutUser(accountId: String? = null, mobile: String? = null, banLiId: String? = null): Boolean {
        // Database and cache removal both run every time; at most one event is posted, using the
        // database row's accountId first.
        val userDO = removeUser(accountId, mobile, banLiId)
        val userDTO = userCache.removeUserMatching(accountId, mobile, banLiId)
        if (userDO != null) {
            ServiceRouter.getService(serviceToken, EventBusService::class.java)
                .post(AccountLogoutEvent(userDO.accountId))
            return true
        }
        if (userDTO != null) {
            ServiceRouter.getService(serviceToken, EventBusService::class.java)
                .post(AccountLogoutEvent(userDTO.accountId))
            return true
        }
        return false
    }

    /**
     * 检测用户缓存是否过期。
     * 过期设定时长：2小时
     */
    private fun isCacheExpired(l: Long): Boolean {
        // Two hours is 7,200,000 ms: an entry stamped at T counts as expired only when the current
        // time exceeds T + 7,200,000.
        return AppContext.getCurrentTime() - l > 2 * 60 * 60 * 1000
    }
}
