/*
 * Saves, finds and deletes comment drafts, each addressed by a card id and a parent id, through a
 * shared DbManager. A DbException becomes null for the lookup and false for writes.
 */
package cn.valmeno.xrb.board.service.dao

import cn.valmeno.xrb.board.service.model.db.CardCommentDraftDO

import im.valmeno.dbmanager.DbManager
import im.valmeno.dbmanager.ex.DbException
import im.valmeno.dbmanager.db.sqlite.WhereBuilder

class CardCommentDraftDao(private val dbManager: DbManager) {

    /**
     * parentId may be null and is passed to the equality condition as is. deleteCardCommentDraft
     * uses the same two conditions, so it addresses the same draft this lookup finds.
     */
    fun findCardCommentDraft(cardId: String, parentId: String?): CardCommentDraftDO? {

        return try {
            dbManager.selector(CardCommentDraftDO::class.java)
                .where("cardId", "=", cardId)
                .and("parentId", "=", parentId)
                .findFirst() as CardCommentDraftDO?

        } catch (e: DbException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Returns true whenever saveOrUpdate throws no DbException.
     */
    fun saveCardCommentDraft(draft: CardCommentDraftDO): Boolean {

        return try {
            dbManager.saveOrUpdate(draft)
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Returns true even if no draft matched the pair.
     */
    fun deleteCardCommentDraft(cardId: String, parentId: String?): Boolean {

        return try {
            dbManager.delete(CardCommentDraftDO::class.java,
                WhereBuilder.create("cardId", "=", cardId).and("parentId", "=", parentId))
            true

        } catch (e: DbException) {
            e.printStackTrace()
            false
        }

    }

}
