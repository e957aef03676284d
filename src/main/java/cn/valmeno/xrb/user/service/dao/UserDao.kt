/*
 * Wraps a DbManager to read and write cached UserDO rows and the single MyAccountDO row. The
 * UserDO methods catch every exception and turn it into a null result or a logged warning. The
 * MyAccountDO methods let DbException reach the caller instead. Nothing is shared between calls
 * beyond the injected DbManager.
 */
package cn.valmeno.xrb.user.service.dao

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.user.service.model.MyAccountDO
import cn.valmeno.xrb.user.service.model.UserDO
import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.db.sqlite.WhereBuilder
import im.valmeno.dbmanager.ex.DbException

/**
 * 用户数据操作dao
 */
internal class UserDao(private val dbManager: DbManager) {

    fun findByIds(ids: List<String>): List<UserDO>? {
        // An empty id list returns null without a query, the same result as a failed query.
        if (ids.isEmpty()) {
            return null
        }
        return try {
            dbManager.selector(UserDO::class.java).run {
                where("id", "IN", ids)
                // Builds a single `id IN (...)` query for the whole list, so ids with no row are
                // simply absent from the result.
                findAll()
            }
        } catch (e: Exception) {
            QtLog.logWarn("批量获取用户信息失败！")
            null
        }
    }

    fun findByBanLiId(banliId: String): UserDO? {
        return try {
            dbManager.selector(UserDO::class.java).run {
                where("ban_li_id", "=", banliId)
                // Returns only the first match, so a duplicated ban_li_id yields one arbitrary
                // row.
                findFirst() as UserDO?
            }
        } catch (e: Exception) {
            null
        }
    }

    fun findByAccountId(accountId: String): UserDO? {
        return try {
            // Looks up by the table's primary key rather than a where clause.
            dbManager.findById(UserDO::class.java, accountId)
        } catch (e: Exception) {
            null
        }
    }

    fun findByPhone(phone: String): UserDO? {
        return try {
            dbManager.selector(UserDO::class.java).run {
                where("mobile", "=", phone)
                findFirst() as UserDO?
            }
        } catch (e: Exception) {
            null
        }
    }

    fun saveUser(userDO: UserDO) {
        try {
            // saveOrUpdate inserts a new row or overwrites the row with the same key.
            dbManager.saveOrUpdate(userDO)
        } catch (e: Exception) {
            QtLog.logWarn("保存单个用户信息失败！")
        }
    }

    fun deleteUser(id: String) {
        try {
           val statu=  dbManager.delete(UserDO::class.java, WhereBuilder.create("id", "=", id))
            // The returned status is logged at warn level on success as well as on failure.
            QtLog.logWarn("删除用户信息,statu = $statu")
        } catch (e: Exception) {
            QtLog.logWarn("删除用户信息失败,accountId = $id")
        }
    }


    /**
     * Unlike the UserDO methods, errors here are not caught, so callers must handle DbException.
     */
    @Throws(DbException::class)
    fun saveMyAccount(userDO: MyAccountDO) {
        dbManager.saveOrUpdate(userDO)
    }

    @Throws(DbException::class)
    fun findMyAccount(): MyAccountDO {
        // With no row present, the cast throws instead of returning null.
        return dbManager.findFirst(MyAccountDO::class.java) as MyAccountDO
    }
}
