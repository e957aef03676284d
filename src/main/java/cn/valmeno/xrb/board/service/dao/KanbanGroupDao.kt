/*
 * Saves, reads and deletes kanban group rows through the injected DbManager, with one method per
 * operation and no state of its own. Each method catches DbException, prints it and returns false
 * or null instead of throwing.
 */
package cn.valmeno.xrb.board.service.dao

import cn.valmeno.xrb.board.service.model.db.KanbanGroupDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.db.sqlite.WhereBuilder
import im.valmeno.dbmanager.ex.DbException

class KanbanGroupDao(private val dbManager: DbManager) {

    fun saveGroups(groupDOs: List<KanbanGroupDO>): Boolean {
        try {
            dbManager.saveOrUpdate(groupDOs)
            return true
        } catch (e: DbException) {
            e.printStackTrace()
            return false
        }

    }

    fun saveGroup(groupDO: KanbanGroupDO): Boolean {
        try {
            dbManager.saveOrUpdate(groupDO)
            return true
        } catch (e: DbException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Calls update instead of the saveOrUpdate used by saveGroup and saveGroups.
     */
    fun updateGroup(groupDO: KanbanGroupDO): Boolean {
        try {
            dbManager.update(groupDO)
            return true
        } catch (e: DbException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Matches on the id column and returns the first row. A DbException also gives null.
     */
    fun findGroup(groupId: String): KanbanGroupDO? {
        try {
            return dbManager.selector(KanbanGroupDO::class.java)
                    .where("id", "=", groupId).findFirst() as KanbanGroupDO?
        } catch (e: DbException) {
            e.printStackTrace()
            return null
        }

    }

    fun deleteGroup(groupId: String): Boolean {
        try {
            dbManager.delete(KanbanGroupDO::class.java, WhereBuilder.where("id", "=", groupId))
            return true
        } catch (e: DbException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Returns every group row with no filter or ordering. The null from the catch marks a
     * DbException.
     */
    fun listGroups(): List<KanbanGroupDO>? {
        try {
            return dbManager.findAll(KanbanGroupDO::class.java)
        } catch (e: DbException) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Removes all group rows at once, whereas deleteGroup removes only the row with the given id.
     */
    fun deleteAllGroups(): Boolean {
        try {
            dbManager.deleteAll(KanbanGroupDO::class.java)
            return true
        } catch (e: DbException) {
            e.printStackTrace()
            return false
        }

    }

}
