/*
 * Database row linking a card to a related id, with a relation type that defaults to "kanban" and
 * a Long position. Its key is derived from the card and relation ids.
 */
package cn.valmeno.xrb.board.service.model.db

import androidx.annotation.Keep
import cn.valmeno.xrb.base.service.utils.Md5Utils
import im.valmeno.dbmanager.db.annotation.Column
import im.valmeno.dbmanager.db.annotation.Table

@Keep
@Table(name = "card_relation_table")
data class CardRelationDO(
    @Column(name = "id", isId = true)
    val id: String = "",
    @Column(name = "card_id")
    val cardId: String = "",
    @Column(name = "relation_id")
    var relationId: String = "",
    @Column(name = "relation_type")
    var relationType: String = "kanban",
    @Column(name = "position")
    var position: Long = 0L,
) {
    companion object {

        /**
         * Hashing cardId + relationId gives one id per pair, so recording the same relation twice
         * targets the same row.
         */
        fun generatePrimaryKey(cardId: String, relationId: String): String {
            return Md5Utils.md5(cardId + relationId)
        }

    }
}
