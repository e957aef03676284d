/*
 * Saves rich-text link rows and fetches them by URL, matching each row's id against the md5 of the
 * URL.
 */
package cn.valmeno.xrb.board.service.dao

import cn.valmeno.xrb.base.service.utils.md5
import cn.valmeno.xrb.board.service.model.db.RichTextLinkDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException

class RichTextLinkDao(private val dbManager: DbManager) {

    private fun getDbManager(): DbManager {
        return dbManager
    }

    fun saveLink(richTextLinkDO: RichTextLinkDO): Boolean {
        return try {
            getDbManager().saveOrUpdate(richTextLinkDO)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    fun findLinksByUrls(urls: List<String>): List<RichTextLinkDO>? {
        // An empty list returns null before any query runs, so an IN clause with no values is
        // never built.
        if (urls.isEmpty()) {
            return null
        }
        try {
            val selector = dbManager.selector(RichTextLinkDO::class.java)
            // Each URL is hashed with md5, and the hashes go into a single IN condition. Any
            // Exception, not only DbException, ends in null.
            selector.where("id", "IN", urls.map { it.md5() })
            return selector.findAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
