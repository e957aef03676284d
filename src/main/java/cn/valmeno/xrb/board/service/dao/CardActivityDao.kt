/*
 * Deletes ActivityDO rows in bulk, either for one card or for a whole board, through DbManager.
 * DbException is printed and swallowed, so callers get no signal of failure.
 */
package cn.valmeno.xrb.board.service.dao

import cn.valmeno.xrb.board.service.model.db.ActivityDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.db.sqlite.WhereBuilder
import im.valmeno.dbmanager.ex.DbException

class CardActivityDao(private val dbManager: DbManager) {

    /**
     * 删除指定卡片下的所有动态
     */
    fun deleteActivitiesByCard(cardId: String) {
        try {
            // Every activity row whose card_id matches is removed in one delete call.
            dbManager.delete(
                ActivityDO::class.java,
                WhereBuilder.create(
                    "card_id",
                    "=",
                    cardId
                )
            )
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }

    /**
     * 删除指定看板下的所有动态
     */
    fun deleteByBoardId(boardId: String) {
        try {
            // This matches on board_id, so it also covers activities of every card on that board.
            dbManager.delete(
                ActivityDO::class.java,
                WhereBuilder.create(
                    "board_id",
                    "=",
                    boardId
                )
            )
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }

}
