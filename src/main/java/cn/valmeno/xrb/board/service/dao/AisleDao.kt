/*
 * Reads, writes and counts AisleDO rows through DbManager, selecting them by id, board_id and
 * is_archived. Every method catches DbException and turns it into a plain return value: null from
 * queries, false from writes, 0 from the count. As a result a count of 0 looks the same whether no
 * rows match or the query failed, and deletes report true even when no row matched.
 */
package cn.valmeno.xrb.board.service.dao

import android.database.Cursor

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.service.model.db.AisleDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.util.IOUtils
import im.valmeno.dbmanager.db.sqlite.WhereBuilder
import im.valmeno.dbmanager.ex.DbException

class AisleDao(private val dbManager: DbManager) {

    /**
     * Returns null both when no row has this id and when the query throws.
     */
    fun findAisle(aisleId: String): AisleDO? {
        return try {
            val selector = dbManager.selector(AisleDO::class.java)
            selector.where("id", "=", aisleId)
            selector.findFirst() as AisleDO?
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 查找所有列表
     */
    fun findAislesByBoardId(boardId: String): List<AisleDO>? {
        return try {
            val selector = dbManager.selector(AisleDO::class.java)
            selector.where("board_id", "=", boardId)
            // Rows are sorted on the position column.
            selector.orderBy("position", false)
            selector.findAll()
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 保存/更新单个
     */
    fun saveAisle(aisleDO: AisleDO): Boolean {
        return try {
            dbManager.saveOrUpdate(aisleDO)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 保存/更新多个
     */
    fun saveAisles(list: List<AisleDO>?): Boolean {
        // A null or empty list returns false without touching the database, the same value a
        // failed write gives.
        if (list.isNullOrEmpty()) {
            return false
        }
        return try {
            dbManager.saveOrUpdate(list)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 查找所有列表（归档或非归档）
     */
    fun findAislesByBoardIdAndArchived(boardId: String, isArchived: Boolean): List<AisleDO>? {
        return try {
            val selector = dbManager.selector(AisleDO::class.java)
            selector.where("board_id", "=", boardId)
            selector.and("is_archived", "=", isArchived)
            selector.orderBy("position", false)
            selector.findAll()
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 删除列表
     */
    fun deleteAisle(boardId: String, aisleId: String): Boolean {
        return try {
            // Both board_id and id must match, so an aisle id stored under another board is left
            // alone.
            val whereBuilder = WhereBuilder.create("board_id", "=", boardId).apply {
                and("id", "=", aisleId)
            }
            dbManager.delete(AisleDO::class.java, whereBuilder)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 删除指定看板下的所有列表
     */
    fun deleteAislesByBoardId(boardId: String): Boolean {
        return try {
            val whereBuilder = WhereBuilder.create("board_id", "=", boardId)
            dbManager.delete(AisleDO::class.java, whereBuilder)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 查询看板下列表的数量
     */
    fun countAisles(boardId: String, isArchived: Boolean): Int {
        var cursor: Cursor? = null
        var result = 0
        try {
            // 单引号转义，避免看板id破坏SQL语句
            val sql = "select count(*) from aisle_table where board_id = '{id}' and is_archived = '{archived}'"
                .replace("{id}", boardId.replace("'", "''"))
                .replace("{archived}", if (isArchived) "1" else "0")
            cursor = dbManager.execQuery(sql)
            if (cursor != null) {
                cursor.moveToFirst()
                // count(*) yields a single row, whose first column is read as a long and narrowed
                // to Int.
                result = cursor.getLong(0).toInt()
            }
        } catch (e: DbException) {
            // On error only a log line is written, and result keeps its initial 0.
            QtLog.logError("查询看板下卡片的数量 错误：" + e.localizedMessage)
        } finally {
            // The cursor is closed in finally, so it is released on both the success and error
            // paths.
            IOUtils.closeQuietly(cursor)
        }
        return result
    }
}
