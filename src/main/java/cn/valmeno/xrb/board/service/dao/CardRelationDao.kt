/*
 * Stores the relations of a card through a shared DbManager. The count runs raw SQL and reads a
 * Cursor, while the other methods use the selector and WhereBuilder API. A single relation is
 * addressed by the card_id and relation_id pair. Failures become 0, null or false instead of
 * exceptions, so callers get no error signal beyond those values.
 */
package cn.valmeno.xrb.board.service.dao

import android.database.Cursor

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.service.model.db.CardRelationDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException
import im.valmeno.dbmanager.util.IOUtils as DbUtils
import im.valmeno.dbmanager.db.sqlite.WhereBuilder

class CardRelationDao(private val dbManager: DbManager) {

    /**
     * Same pattern as the member count in BoardDao. Quotes in cardId are doubled for the raw
     * literal, and count(*) always gives one row. Any exception is logged and leaves the result at
     * 0. The cursor is closed in finally on every path.
     */
    fun countCardRelations(cardId: String): Int {

        var cursor: Cursor? = null
        var count = 0
        try {
            val sql = String.format("select count(*) from card_relation_table where card_id = '%s'", cardId.replace("'", "''"))
            cursor = dbManager.execQuery(sql)
            if (cursor != null) {
                cursor.moveToFirst()
                count = cursor.getLong(0).toInt()
            }

        } catch (e: DbException) {
            QtLog.error("查询 成员数量 错误：" + e.localizedMessage)

        } catch (e: Exception) {
            QtLog.error("查询 成员数量 错误：" + e.localizedMessage)

        } finally {
            DbUtils.closeQuietly(cursor)
        }

        return count
    }

    fun findCardRelations(cardId: String): List<CardRelationDO>? {

        return try {
            // Rows come sorted by the position column. null means a DbException occurred.
            dbManager.selector(CardRelationDO::class.java)
                    .where("card_id", "=", cardId)
                    .orderBy("position", false)
                    .findAll()

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    fun saveRelation(cardRelationDO: CardRelationDO): Boolean {

        return try {
            dbManager.saveOrUpdate(cardRelationDO)
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Unlike the list saves in BoardDao, an empty list is not rejected here and goes straight to
     * saveOrUpdate.
     */
    fun saveCardRelations(cardRelationList: List<CardRelationDO>): Boolean {

        return try {
            dbManager.saveOrUpdate(cardRelationList)
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Removes the one relation matching both ids. Returns true even when none matched.
     */
    fun deleteRelation(cardId: String, relationId: String): Boolean {

        return try {
            dbManager.delete(CardRelationDO::class.java,
                    WhereBuilder.create("card_id", "=", cardId).and("relation_id", "=", relationId))
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    fun findRelation(cardId: String, relationId: String): CardRelationDO? {

        return try {
            // Both columns must match, so the same relation_id under another card is not returned.
            dbManager.selector(CardRelationDO::class.java)
                    .where("card_id", "=", cardId)
                    .and("relation_id", "=", relationId)
                    .findFirst() as CardRelationDO?

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Clears every relation of the card in one delete. Returns true even when the card had none.
     */
    fun deleteRelationsByCard(cardId: String): Boolean {

        return try {
            dbManager.delete(CardRelationDO::class.java, WhereBuilder.create("card_id", "=", cardId))
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }
}
