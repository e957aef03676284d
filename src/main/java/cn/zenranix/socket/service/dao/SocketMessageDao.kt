/*
 * Saves and looks up SocketMessageDO rows through a DbManager. A save returns false on any
 * exception, and errors from both methods are printed and logged through QtLog rather than thrown.
 */
package cn.zenranix.socket.service.dao

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.zenranix.socket.service.model.SocketMessageDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException

/**
 * For serverId mapping body
 */
class SocketMessageDao(private val dbManager: DbManager) {
    private fun getDbManager(): DbManager {
        return dbManager
    }

    fun saveSocketMessage(socketMessageDO: SocketMessageDO): Boolean {
        try {
            getDbManager().save(socketMessageDO)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            QtLog.logError("保存 SocketMessageDO 错误：" + e.localizedMessage)
        }
        return false
    }

    /**
     * Filters on the id column equal to serverId and returns the first match, or null when nothing
     * matches or a DbException occurs.
     */
    fun querySocketMessage(serverId: String): SocketMessageDO? {
        return try {
            val selector = getDbManager().selector(SocketMessageDO::class.java)
            selector.where("id", "=", serverId)
            selector.findFirst()
        } catch (e: DbException) {
            e.printStackTrace()
            QtLog.logError("查询 SocketMessageDO 错误：" + e.localizedMessage)
            null
        }
    }
}
