/*
 * Defines the database row for a rich-text link, which the Table and Column annotations map to
 * link_parser_table, plus a factory that fills in a new row. The factory computes the id from the
 * url alone through url.md5(). It stamps both timestamps with a single reading of
 * AppContext.getCurrentTime().
 */
package cn.valmeno.xrb.board.service.model.db

import androidx.annotation.Keep
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.utils.md5
import im.valmeno.dbmanager.db.annotation.Column
import im.valmeno.dbmanager.db.annotation.Table

@Keep
@Table(name = "link_parser_table")
data class RichTextLinkDO(
    @Column(isId = true, name = "id")
    val id: String = "",

    @Column(name = "url")
    var url: String = "",

    @Column(name = "title")
    var title: String? = null,

    @Column(name = "create_time")
    var gmtCreate: Long = 0,

    @Column(name = "modify_time")
    var gmtModify: Long = 0,

    @Column(name = "card_id")
    var cardId: String? = null,

    @Column(name = "kanban_id")
    var kanbanId: String? = null,

    @Column(name = "link_type")
    var type: Int = 0
) {
    companion object {

        /**
         * Builds a fresh row from caller data, so cardId, kanbanId and title stay null and type
         * stays 0 unless the caller passes them.
         */
        internal fun build(
            url: String,
            title: String? = null,
            type: Int = 0,
            cardId: String? = null,
            kanbanId: String? = null
        ): RichTextLinkDO {
            // One clock read serves both create and modify time, so a freshly built row has
            // gmtCreate equal to gmtModify.
            val currentTime = AppContext.getCurrentTime().toLong()
            return RichTextLinkDO(
                url.md5(),
                url,
                title,
                currentTime,
                currentTime,
                cardId,
                kanbanId,
                type
            )
        }
    }

}
