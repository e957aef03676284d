/*
 * Wraps a DbManager to read, save and delete OfflineIdDO and OperateMessageDO rows. Each method
 * catches database errors, logs them through QtLog and returns a fallback instead of throwing:
 * null for lookups, 0 for the count, false for a failed save, -1 for a failed delete. Callers must
 * therefore check return values, since a failure and an empty table can look alike. Both queries
 * return only the first row the DbManager finds, with no ordering given.
 */
package cn.zenranix.socket.service.dao

import android.database.Cursor

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.zenranix.socket.service.model.OfflineIdDO
import cn.zenranix.socket.service.model.OperateMessageDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.util.IOUtils as IOUtil
import im.valmeno.dbmanager.db.sqlite.WhereBuilder
import im.valmeno.dbmanager.ex.DbException

/**
 * For offline serverId and offline local messages
 */
class OfflineMessageDao(private val dbManager: DbManager) {
    private fun getDbManager(): DbManager {
        return dbManager
    }

    fun queryOfflineId(): OfflineIdDO? {
        return try {
            getDbManager().findFirst(OfflineIdDO::class.java)
        } catch (e: DbException) {
            QtLog.logError("查询 OfflineIdDO 错误：" + e.localizedMessage)
            null
        }
    }

    fun queryOperateMessage(): OperateMessageDO? {
        return try {
            getDbManager().selector(OperateMessageDO::class.java).findFirst()
        } catch (e: DbException) {
            e.printStackTrace()
            QtLog.logError("查询 OperateMessageDO 错误：" + e.localizedMessage)
            null
        }
    }

    /**
     * 查询所有离线id的数量
     */
    fun countOfflineIds(): Int {
        var cursor: Cursor? = null
        try {
            // Raw SQL against offline_id_table; the single result column is the row count.
            cursor = getDbManager().execQuery("select count(*) from offline_id_table")
            if (cursor != null) {
                cursor.moveToFirst()
                // The count is read as a Long and narrowed to Int.
                return cursor.getLong(0).toInt()
            }
        } catch (e: DbException) {
            QtLog.logError("查询 OperateMessageDO 错误：" + e.localizedMessage)
        } finally {
            IOUtil.closeQuietly(cursor)
        }
        // Reached when execQuery returns null or throws, so 0 also stands for a failed query.
        return 0
    }

    fun deleteOfflineId(offlineIdDO: OfflineIdDO) {
        try {
            getDbManager().delete(offlineIdDO)
        } catch (e: DbException) {
            QtLog.logError("删除 OfflineIdDO 错误：" + e.localizedMessage)
        }
    }

    fun saveOfflineIds(ids: List<OfflineIdDO>) {
        try {
            getDbManager().save(ids)
        } catch (e: DbException) {
            QtLog.logError("保存 离线id 错误：" + e.localizedMessage)
        }
    }

    fun saveOperateMessage(operateMessageDao: OperateMessageDO): Boolean {
        try {
            getDbManager().save(operateMessageDao)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            QtLog.logError("保存 OperateMessageDO 错误：" + e.localizedMessage)
        }
        return false
    }

    fun deleteOperateMessage(localId: String): Int {
        try {
            // Matches rows by the local_id column and returns the DbManager delete result; -1
            // below is returned only when a DbException is caught.
            return getDbManager().delete(OperateMessageDO::class.java, WhereBuilder.where("local_id", "=", localId))
        } catch (e: DbException) {
            e.printStackTrace()
            QtLog.logError("删除 OperateMessageDO 错误：" + e.localizedMessage)
        }
        return -1
    }
}
