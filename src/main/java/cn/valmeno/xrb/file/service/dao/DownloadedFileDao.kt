/*
 * Reads and deletes records of downloaded files in the local database through DbManager. Lookups
 * match the file_url column and deletions match the file_path column.
 */
package cn.valmeno.xrb.file.service.dao

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.file.service.model.db.DownloadedFileDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.db.sqlite.WhereBuilder
import im.valmeno.dbmanager.ex.DbException

/**
 * 已下载文件本地持久化
 */
class DownloadedFileDao(private val dbManager: DbManager) {

    @Throws(DbException::class)
    fun deleteByPath(path: String) {
        // Any DbException reaches the caller, so the caller decides how to handle a failed delete.
        dbManager.delete(DownloadedFileDO::class.java, WhereBuilder.create("file_path", "=", path))
    }

    @Suppress("TooGenericExceptionCaught")
    fun findByUrl(url: String): DownloadedFileDO? {
        try {
            // The selector is built fresh for each lookup, filtered on file_url and logged in
            // debug output before it is queried.
            val selector = dbManager.selector(DownloadedFileDO::class.java)
            selector.where("file_url", "=", url)
            QtLog.logDebug(selector.toString())
            // findFirst returns the first matching row, or null when no record has this URL.
            return selector.findFirst() as DownloadedFileDO?
        } catch (e: DbException) {
            e.printStackTrace()
        }
        // Reached when the query throws, so a database error looks the same to callers as a URL
        // with no record.
        return null
    }
}
