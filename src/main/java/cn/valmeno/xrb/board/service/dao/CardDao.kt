/*
 * Wraps a DbManager with queries for cards, attachments and to-dos, keyed by board, aisle, card
 * and parent ids. Most calls go through the library's selector or WhereBuilder. The three count
 * methods instead build raw SQL, double the single quotes in the id, and read the first column of
 * a cursor that is closed in finally. DbException never escapes: reads return null, boolean writes
 * return false, to-do deletes return -1 and counts return 0. No state is kept besides the injected
 * DbManager, so the calls can run in any order.
 */
package cn.valmeno.xrb.board.service.dao

import android.database.Cursor

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.service.model.db.AttachmentDO2
import cn.valmeno.xrb.board.service.model.db.CardDO
import cn.valmeno.xrb.board.service.model.db.CardToDoDO2

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.db.sqlite.WhereBuilder
import im.valmeno.dbmanager.ex.DbException
import im.valmeno.dbmanager.util.IOUtils as IOUtil

class CardDao(private val dbManager: DbManager) {

    /**
     * Both board_id and is_archived must match, so a board's archived cards and its other cards
     * come back from separate calls. No orderBy is set, so the order is whatever findAll gives.
     */
    fun queryCardsByBoard(boardId: String, archived: Boolean): List<CardDO>? {
        return try {
            dbManager.selector(CardDO::class.java)
                    .where("board_id", "=", boardId)
                    .and("is_archived", "=", archived)
                    .findAll()
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns true once the delete runs without DbException, including when no row matched.
     */
    fun deleteCardsByBoard(boardId: String): Boolean {
        return try {
            dbManager.delete(CardDO::class.java, WhereBuilder.where("board_id", "=", boardId))
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    fun deleteCard(cardId: String): Boolean {
        return try {
            dbManager.delete(CardDO::class.java, WhereBuilder.where("id", "=", cardId))
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    private fun getDbManager(): DbManager {
        return dbManager
    }

    /**
     * Lists the children of one parent within a card, ordered by position with the flag false, the
     * same ordering that listCardsInAisle uses.
     */
    fun findTodo(cardId: String, parentId: String): List<CardToDoDO2>? {
        return try {
            dbManager.selector(CardToDoDO2::class.java)
                    .where("card_id", "=", cardId)
                    .and("parent_id", "=", parentId)
                    .orderBy("position", false)
                    .findAll()
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns 0 both when the aisle has no cards and when the query fails, so callers cannot tell
     * the two apart.
     */
    fun countCardsInAisle(aisleId: String): Int {
        var cursor: Cursor? = null
        var count = 0
        try {
            // Doubling each single quote keeps the id inside the SQL string literal. For example,
            // an id of a'b becomes where aisle_id = 'a''b'.
            val sql = "select count(*) from card_table where aisle_id = '%s'".format(aisleId.replace("'", "''"))
            cursor = dbManager.execQuery(sql)
            // A null cursor leaves count at 0. count(*) yields exactly one row, so moveToFirst
            // lands on it and column 0 holds the count.
            if (cursor != null) {
                cursor!!.moveToFirst()
                count = cursor!!.getLong(0).toInt()
            }

        } catch (e: DbException) {
            QtLog.logError("查询 卡片数量 错误：" + e.localizedMessage)
        } finally {
            // Runs on success, on failure and when the cursor is null, so the cursor is released
            // on every path.
            IOUtil.closeQuietly(cursor)
        }
        return count
    }

    /**
     * Same steps as countCardsInAisle, filtered on board_id instead of aisle_id.
     */
    fun countCardsInBoard(boardId: String): Int {
        var cursor: Cursor? = null
        var count = 0
        try {
            val sql = "select count(*) from card_table where board_id = '%s'".format(boardId.replace("'", "''"))
            cursor = dbManager.execQuery(sql)
            if (cursor != null) {
                cursor!!.moveToFirst()
                count = cursor!!.getLong(0).toInt()
            }

        } catch (e: DbException) {
            QtLog.logError("查询 卡片数量 错误：" + e.localizedMessage)
        } finally {
            IOUtil.closeQuietly(cursor)
        }
        return count
    }

    /**
     * Matches on the id column and returns the first row found. A DbException also yields null.
     */
    fun findCard(cardId: String): CardDO? {
        return try {
            dbManager.selector(CardDO::class.java)
                    .where("id", "=", cardId).findFirst() as CardDO?
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Unlike queryAisleCardsByArchive, this ignores is_archived and orders by position with the
     * flag false.
     */
    fun listCardsInAisle(aisleId: String): List<CardDO>? {
        return try {
            dbManager.selector(CardDO::class.java)
                    .where("aisle_id", "=", aisleId)
                    .orderBy("position", false)
                    .findAll()
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the board's cards regardless of is_archived and without ordering, unlike
     * queryCardsByBoard.
     */
    fun findCardsByBoardId(boardId: String): List<CardDO>? {
        return try {
            dbManager.selector(CardDO::class.java)
                    .where("board_id", "=", boardId)
                    .findAll()
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    fun countCardImages(cardId: String): Int {
        var cursor: Cursor? = null
        var count = 0
        try {
            // The placeholders are replaced in order: {id} with the quote-doubled card id, then
            // {key} with image. For card c1 the query ends in card_id = 'c1' and
            // card_file_table.type like '%image%', which matches a type such as image/png.
            val sql = "select count(*) from card_file_table where card_id = '{id}' and card_file_table.type like '%{key}%'".replace("{id}", cardId.replace("'", "''"), false).replace("{key}", "image", false)
            cursor = dbManager.execQuery(sql)
            if (cursor != null) {
                cursor!!.moveToFirst()
                count = cursor!!.getLong(0).toInt()
            }
        } catch (e: DbException) {
            // This failure is only printed, not logged through QtLog like the other counts, and 0
            // is returned.
            e.printStackTrace()
        } finally {
            IOUtil.closeQuietly(cursor)
        }
        return count
    }

    /**
     * Returns true once saveOrUpdate finishes without DbException. saveCards does the same for a
     * whole list in one call.
     */
    fun saveCard(cardDO: CardDO): Boolean {
        return try {
            dbManager.saveOrUpdate(cardDO)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    fun saveCards(cardDOs: List<CardDO>): Boolean {
        return try {
            dbManager.saveOrUpdate(cardDOs)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Aisle counterpart of queryCardsByBoard: both aisle_id and is_archived must match, and no
     * ordering is applied.
     */
    fun queryAisleCardsByArchive(aisleId: String, archived: Boolean): List<CardDO>? {
        return try {
            dbManager.selector(CardDO::class.java)
                    .where("aisle_id", "=", aisleId)
                    .and("is_archived", "=", archived)
                    .findAll()
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The row must match both the card_id and the attachment_id. A DbException also yields null.
     */
    fun findAttachment(cardId: String, attachmentId: String): AttachmentDO2? {
        return try {
            dbManager.selector(AttachmentDO2::class.java)
                    .where("card_id", "=", cardId)
                    .and("attachment_id", "=", attachmentId)
                    .findFirst() as AttachmentDO2?
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    fun findCardToDo(cardId: String, id: String): CardToDoDO2? {
        return try {
            dbManager.selector(CardToDoDO2::class.java)
                    .where("card_id", "=", cardId)
                    .and("todo_id", "=", id)
                    .findFirst() as CardToDoDO2?
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    fun saveAttachments(attachmentDOS: List<AttachmentDO2>): Boolean {
        return try {
            dbManager.saveOrUpdate(attachmentDOS)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Passes on the Int that delete returns, and uses -1 to mark a DbException.
     */
    fun deleteTodosByCard(cardId: String): Int {
        return try {
            dbManager.delete(CardToDoDO2::class.java, WhereBuilder.where("card_id", "=", cardId))
        } catch (e: DbException) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Deletes by the attachment row's id column, not by the attachment_id column that
     * findAttachment matches on.
     */
    fun deleteAttachment(fileId: String): Boolean {
        return try {
            dbManager.delete(AttachmentDO2::class.java, WhereBuilder.where("id", "=", fileId))
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    fun saveAttachment(attachmentDO: AttachmentDO2): Boolean {
        return try {
            dbManager.saveOrUpdate(attachmentDO)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    fun saveTodos(toDoDOList: List<CardToDoDO2>): Boolean {
        return try {
            dbManager.saveOrUpdate(toDoDOList)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Removes every attachment row of the card and returns true even when none existed.
     */
    fun deleteAttachmentsByCard(cardId: String): Boolean {
        return try {
            dbManager.delete(AttachmentDO2::class.java, WhereBuilder.where("card_id", "=", cardId))
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    fun findCheckItem(cardId: String, parentId: String, id: String): CardToDoDO2? {
        return try {
            dbManager.selector(CardToDoDO2::class.java)
                    .where("card_id", "=", cardId)
                    .and("parent_id", "=", parentId)
                    .and("todo_id", "=", id)
                    .findFirst() as CardToDoDO2?
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 删除父节点下的所有子节点
     */
    fun deleteCardToDoLink(cardId: String, parentId: String): Int {
        // Both card_id and parent_id must match, so rows with the same parent_id under other cards
        // are untouched. -1 marks a DbException.
        return try {
            dbManager.delete(CardToDoDO2::class.java
                    , WhereBuilder.where("card_id", "=", cardId)
                    .and("parent_id", "=", parentId))
        } catch (e: DbException) {
            e.printStackTrace()
            -1
        }
    }


    fun saveCardToDo(todo: CardToDoDO2): Boolean {
        return try {
            dbManager.saveOrUpdate(todo)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    fun deleteCardToDo(cardId: String, id: String): Int {
        return try {
            dbManager.delete(CardToDoDO2::class.java
                    , WhereBuilder.where("card_id", "=", cardId)
                    .and("todo_id", "=", id))
        } catch (e: DbException) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * The narrowest to-do delete, where all three ids must match. It returns delete's Int, or -1
     * on DbException.
     */
    fun deleteCheckItem(cardId: String, parentId: String, id: String): Int {
        return try {
            dbManager.delete(CardToDoDO2::class.java
                    , WhereBuilder.where("card_id", "=", cardId)
                    .and("parent_id", "=", parentId)
                    .and("todo_id", "=", id))
        } catch (e: DbException) {
            e.printStackTrace()
            -1
        }
    }
}
