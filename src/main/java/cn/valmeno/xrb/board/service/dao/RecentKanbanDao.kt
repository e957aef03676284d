/*
 * Saves, looks up, deletes and lists recent-kanban rows keyed by kanban id. Every path goes
 * through getDbManager, and a DbException is printed rather than thrown.
 */
package cn.valmeno.xrb.board.service.dao

import cn.valmeno.xrb.board.service.model.db.RecentKanbanDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException

class RecentKanbanDao(private val dbManager: DbManager) {

    private fun getDbManager(): DbManager {
        return dbManager
    }

    fun saveRecentKanbans(recentKanBans: List<RecentKanbanDO>): Boolean {
        return try {
            getDbManager().saveOrUpdate(recentKanBans)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Looks up the row with findById. A DbException also yields null.
     */
    fun findRecentKanban(kanbanId: String): RecentKanbanDO? {
        return try {
            getDbManager().findById(RecentKanbanDO::class.java, kanbanId)
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Unlike saveRecentKanbans, this returns nothing, so a failed write shows only in the printed
     * stack trace.
     */
    fun saveRecentKanban(recentKanbanDO: RecentKanbanDO) {
        try {
            getDbManager().saveOrUpdate(recentKanbanDO)
        } catch (e: DbException) {
            e.printStackTrace()
        }

    }

    fun deleteRecentKanban(kanbanId: String): Boolean {
        return try {
            getDbManager().deleteById(RecentKanbanDO::class.java, kanbanId)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * As a getter, each read runs a fresh query for at most ten rows ordered by time with the flag
     * true. On DbException it returns an empty list rather than null.
     */
    val recentKanbans: List<RecentKanbanDO>
        get() = try {
            getDbManager().selector(RecentKanbanDO::class.java).orderBy("time", true).limit(10).findAll()
        } catch (e: DbException) {
            e.printStackTrace()
            emptyList()
        }

}
