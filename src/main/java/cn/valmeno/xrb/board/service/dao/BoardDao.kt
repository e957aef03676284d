/*
 * Reads and writes boards and their labels, theme and members in the local SQLite store through a
 * shared DbManager. Most lookups build conditions with the selector and WhereBuilder API. Member
 * counts and id lists instead run raw SQL through execQuery and walk the Cursor by hand. A
 * DbException is printed and turned into null for reads or false for writes, so callers cannot
 * tell an error from a missing row. findBoardMember and updateBoardMemberRole catch nothing and
 * let errors reach the caller.
 */
package cn.valmeno.xrb.board.service.dao

import android.database.Cursor

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.board.service.model.db.BoardDO
import cn.valmeno.xrb.board.service.model.db.BoardLabelDO
import cn.valmeno.xrb.board.service.model.db.BoardMemberDO
import cn.valmeno.xrb.board.service.model.db.BoardThemeDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException
import im.valmeno.dbmanager.util.IOUtils as DbUtils
import im.valmeno.dbmanager.util.ColumnValue
import im.valmeno.dbmanager.db.sqlite.WhereBuilder

/**
 * Every method goes through the injected dbManager, and the class holds no other state.
 */
class BoardDao(private val dbManager: DbManager) {

    /**
     * Matches the id column and takes the first row. A null result means either no such board or a
     * DbException.
     */
    fun findBoard(boardId: String): BoardDO? {
        return try {
            dbManager.selector(BoardDO::class.java).where("id", "=", boardId).findFirst() as BoardDO?
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns true whenever saveOrUpdate throws no DbException. Any other exception type still
     * reaches the caller.
     */
    fun saveBoard(boardDO: BoardDO): Boolean {
        return try {
            dbManager.saveOrUpdate(boardDO)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Theme rows are removed in deleteBoardTheme by matching their id column against a board id.
     */
    fun saveBoardTheme(themeDO: BoardThemeDO): Boolean {
        return try {
            dbManager.saveOrUpdate(themeDO)
            true
        } catch (e: DbException) {
            e.printStackTrace()
            false
        }
    }

    fun findBoardLabels(boardId: String): List<BoardLabelDO>? {

        return try {
            dbManager.selector(BoardLabelDO::class.java)
                .where("board_id", "=", boardId)
                .findAll()

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A null or empty list returns false without touching the database. A failed write gives the
     * same value, so false alone does not show that a write failed.
     */
    fun saveBoardLabels(list: List<BoardLabelDO>?): Boolean {

        return if (list == null || list.isEmpty()) {
            false

        } else try {
            dbManager.saveOrUpdate(list)
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    fun saveBoardLabel(boardLabelDO: BoardLabelDO): Boolean {

        return try {
            dbManager.saveOrUpdate(boardLabelDO)
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * The id is put into a raw SQL string, so each single quote is doubled first: a'b becomes
     * 'a''b' inside the literal.
     */
    fun countBoardMembers(boardId: String): Int {

        var cursor: Cursor? = null
        var count = 0
        try {
            val myBoardSql =
                String.format("select count(*) from board_member_table where board_id = '%s'", boardId.replace("'", "''"))
            cursor = dbManager.execQuery(myBoardSql)
            if (cursor != null) {
                // count(*) always yields one row, even for a board with no members, so moving to
                // the first row and reading column 0 gives 0 rather than failing.
                cursor.moveToFirst()
                // The Long count is narrowed to Int.
                count = cursor.getLong(0).toInt()
            }

        } catch (e: DbException) {
            QtLog.error("查询 成员数量 错误：" + e.localizedMessage)

        } catch (e: Exception) {
            // Any other exception is also logged, so this method does not throw, and every error
            // path returns 0.
            QtLog.error("查询 成员数量 错误：" + e.localizedMessage)

        } finally {
            // Runs on every path, including a null cursor and both error cases.
            DbUtils.closeQuietly(cursor)
        }

        return count
    }

    /**
     * Both conditions sit in one WhereBuilder joined with AND, so only labels of this board whose
     * label_id is in labelIds match.
     */
    fun findBoardLabelsByIds(boardId: String, labelIds: List<String>): List<BoardLabelDO>? {

        return try {
            dbManager.selector(BoardLabelDO::class.java)
                    .setWhere(WhereBuilder.create("board_id", "=", boardId).and("label_id", "IN", labelIds))
                    .findAll()

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Returns true whenever no DbException is thrown, even if no row matched the board and label
     * pair.
     */
    fun deleteBoardLabel(boardId: String, labelId: String): Boolean {

        return try {
            dbManager.delete(BoardLabelDO::class.java,
                WhereBuilder.create("board_id", "=", boardId).and("label_id", "=", labelId))
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    fun findBoardsByCreator(creatorId: String): List<BoardDO>? {

        return try {
            // Returns every board whose creator_id matches, or null on a DbException.
            dbManager.selector(BoardDO::class.java).where("creator_id", "=", creatorId).findAll()

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * findBoardsByArchived 通过 归档状态 查询项目
     *
     */
    fun findBoardsByArchived(archived: Boolean): List<BoardDO>? {

        // The Boolean goes into the where clause as is. listBoardIdsByArchived instead writes it
        // as 1 or 0 in raw SQL.
        return try {
            dbManager.selector(BoardDO::class.java)
                    .where("is_archived", "=", archived)
                    .orderBy("create_time", true)
                    .findAll()

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Removes only the board row. Its labels, theme and members are removed by the separate delete
     * methods below, which are not called here.
     */
    fun deleteBoard(boardId: String): Boolean {

        return try {
            dbManager.delete(BoardDO::class.java, WhereBuilder.create("id", "=", boardId))
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    fun deleteBoardLabels(boardId: String): Boolean {

        return try {
            dbManager.delete(BoardLabelDO::class.java, WhereBuilder.create("board_id", "=", boardId))
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Matches the theme's id column against the board id, not a board_id column.
     */
    fun deleteBoardTheme(boardId: String): Boolean {

        return try {
            dbManager.delete(BoardThemeDO::class.java, WhereBuilder.create("id", "=", boardId))
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    fun deleteBoardMembers(boardId: String): Boolean {

        return try {
            // Removes every member row of the board at once and returns true even if there were
            // none.
            dbManager.delete(BoardMemberDO::class.java, WhereBuilder.create("board_id", "=", boardId))
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Like saveBoardLabels, a null or empty list returns false without a write.
     */
    fun saveBoardMembers(list: List<BoardMemberDO>?): Boolean {

        return if (list == null || list.isEmpty()) {
            false

        } else try {
            dbManager.saveOrUpdate(list)
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    fun replaceBoardMember(boardMemberDO: BoardMemberDO): Boolean {

        return try {
            dbManager.selector(BoardMemberDO::class.java)
            dbManager.saveOrUpdate(boardMemberDO)
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * No try/catch here, so a DbException from the query reaches the caller instead of becoming
     * null.
     */
    fun findBoardMember(kanbanId: String, accountId: String): BoardMemberDO? {

        val memberSelector = dbManager.selector(BoardMemberDO::class.java)
        memberSelector.where("board_id", "=", kanbanId)
        memberSelector.and("account_id", "=", accountId)
        return memberSelector.findFirst() as BoardMemberDO?

    }

    fun updateBoardMemberRole(
        kanbanId: String, accountId: String,
        role: String
    ) {
        // Sets only the role column, on rows matching both board and account. A DbException
        // reaches the caller.
        dbManager.update(
            BoardMemberDO::class.java,
            WhereBuilder.create("board_id", "=", kanbanId).and("account_id", "=", accountId),
            ColumnValue("role", role)
        )

    }

    fun findBoardMembers(boardId: String, limit: Int): List<BoardMemberDO>? {

        return try {
            val selector = dbManager.selector(BoardMemberDO::class.java)
            selector.where("board_id", "=", boardId)
            selector.orderBy("join_time", false)
            // The limit is applied only when positive, so 0 or a negative value returns every
            // member of the board.
            if (limit > 0) selector.limit(limit)

            selector.findAll()
        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    fun listBoardMemberIds(boardId: String, top12: Boolean): List<String>? {

        val sql: String

        // Ids come in ascending join_time order. top12 appends limit 12 to keep the 12 earliest
        // rows.
        sql = if (top12) {
            "select account_id from board_member_table where board_id = '%s' order by join_time asc" + " limit 12"
        } else {
            "select account_id from board_member_table where board_id = '%s' order by join_time asc"
        }

        // Single quotes in the board id are doubled so the id stays inside the quoted literal.
        val sqlfmt = String.format(sql, boardId.replace("'", "''"))
        // Stays null unless at least one row exists. So a board with no members yields null, not
        // an empty list. A null cursor or a DbException also gives null.
        var ids: MutableList<String>? = null

        try {
            val cursor = dbManager.execQuery(sqlfmt) ?: return null

            if (cursor.count > 0) {

                ids = ArrayList()

                // A new cursor sits before its first row, so moveToNext visits each row once.
                while (cursor.moveToNext()) {
                    val accountId = cursor.getString(
                        cursor.getColumnIndex("account_id"))
                    ids.add(accountId)
                }
            }
            DbUtils.closeQuietly(cursor)

        } catch (e: DbException) {
            e.printStackTrace()
        }

        return ids

    }

    fun findBoardLabel(boardId: String, labelId: String): BoardLabelDO? {

        return try {
            dbManager.selector(BoardLabelDO::class.java)
                    .where("board_id", "=", boardId)
                    .and("label_id", "=", labelId)
                    .findFirst() as BoardLabelDO?

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    fun deleteBoardMember(boardId: String, accountId: String): Boolean {

        try {
            val selector = WhereBuilder.create("board_id", "=", boardId).and("account_id", "=", accountId)
            // Deletes the single member row keyed by board and account. It returns true even when
            // nothing matched.
            dbManager.delete(BoardMemberDO::class.java, selector)
            return true

        } catch (e: DbException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * findBoardsByIds 按 id 查询未归档的项目
     *
     */
    fun findBoardsByIds(ids: List<String>): List<BoardDO>? {

        // Archived boards are left out even when their id is listed in ids.
        return try {
            dbManager.selector(BoardDO::class.java)
                    .setWhere(WhereBuilder.create("id", "IN", ids)
                            .and("is_archived", "=", false)
                    )
                    .orderBy("create_time", true)
                    .findAll()

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * listBoardIdsByArchived 获取项目的id列表
     * false 正常 0  true 归档 1
     */
    fun listBoardIdsByArchived(archived: Boolean): List<String>? {

        return try {
            // true is written as 1 and false as 0, so findBoardsByArchived-style true builds
            // "where is_archived = 1".
            val cursor = dbManager.execQuery(
                "select id from board_table where is_archived = " + if (archived) 1 else 0)
            // Unlike listBoardMemberIds, no matching rows give an empty list. null comes only from
            // a null cursor or a DbException.
            if (cursor != null) {

                val archivedIdList = ArrayList<String>()
                while (cursor.moveToNext()) {
                    val accountId = cursor.getString(
                        cursor.getColumnIndex("id"))
                    archivedIdList.add(accountId)
                }
                DbUtils.closeQuietly(cursor)
                archivedIdList

            } else {
                null
            }

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * listBoardIds 获取所有项目的id列表
     *
     */
    fun listBoardIds(): List<String>? {

        // Returns the ids of every board, archived or not, with the same null rules as
        // listBoardIdsByArchived.
        return try {
            val cursor = dbManager.execQuery("select id from board_table"
            )

            if (cursor != null) {

                val boardIdList = ArrayList<String>()
                while (cursor.moveToNext()) {
                    val accountId = cursor.getString(
                        cursor.getColumnIndex("id"))
                    boardIdList.add(accountId)
                }
                DbUtils.closeQuietly(cursor)
                boardIdList

            } else {
                null
            }

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

}
