/*
 * Stores one comment draft per card and parent comment as a database row. build serializes the
 * CommentContent to JSON text and derives the id from cardId and parentId, so saving again for the
 * same pair writes to the same key.
 */
package cn.valmeno.xrb.board.service.model.db

import androidx.annotation.Keep
import cn.valmeno.xrb.base.service.utils.Md5Utils
import im.valmeno.dbmanager.db.annotation.Column
import im.valmeno.dbmanager.db.annotation.Table
import im.valmeno.xrb.JsonHelper
import im.valmeno.xrb.http.kanban.model.CommentContent

/**
 *<p>
 *卡片评论草稿实体，使用 cardId 和 parentId 来进行区分
 *<p>
 */
@Keep
@Table(name = "card_comment_draft")
data class CardCommentDraftDO(
    @Column(name = "id", isId = true)
    val id: String = "",
    @Column(name = "cardId")
    val cardId: String = "",
    @Column(name = "parentId")
    val parentId: String? = null,
    @Column(name = "content")
    val content: String = "",
) {
    companion object {
        /**
         *<p>
         *构建草稿数据库实体
         *<p>
         */
        fun build(cardId: String, parentId: String?, content: CommentContent): CardCommentDraftDO {
            // The id comes from generatePrimaryKey, so a later lookup with the same cardId and
            // parentId finds this row.
            return CardCommentDraftDO(
                id = generatePrimaryKey(cardId, parentId),
                cardId = cardId,
                parentId = parentId,
                content = JsonHelper.encode(CommentContent.serializer(), content)
            )
        }

        /**
         *<p>
         *根据 cardId 和 parentId 生成数据库主键
         *<p>
         */
        fun generatePrimaryKey(cardId: String, parentId: String?): String {
            // A null parentId becomes the text "null" in the concatenation, so card "c1" with no
            // parent hashes "c1null".
            return Md5Utils.md5(cardId + parentId)
        }
    }
}
