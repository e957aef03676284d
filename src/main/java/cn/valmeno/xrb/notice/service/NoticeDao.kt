/*
 * Stores notices in the local database and reads them back; the query methods log a DbException
 * and return null or an empty list, while writes pass it to the caller.
 */
package cn.valmeno.xrb.notice.service

import cn.valmeno.xrb.base.service.utils.QtLog
import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException

/**
 * 通知本地持久化
 */
class NoticeDao(private val dbManager: DbManager) {

    fun queryNoticeById(id: String): NoticeDO? = try {
        dbManager.findById(NoticeDO::class.java, id)
    } catch (e: DbException) {
        QtLog.logWarn("查询通知失败:${e.message}")
        null
    }

    fun queryNotices(): List<NoticeDO> = try {
        // findAll can give null when there are no rows; that becomes an empty list.
        dbManager.findAll(NoticeDO::class.java) ?: emptyList()
    } catch (e: DbException) {
        QtLog.logWarn("查询通知失败:${e.message}")
        emptyList()
    }

    @Throws(DbException::class)
    fun insertNotice(noticeDO: NoticeDO) {
        // Uses saveOrUpdate, so the same call stores new notices and updates ones already saved.
        dbManager.saveOrUpdate(noticeDO)
    }
}
