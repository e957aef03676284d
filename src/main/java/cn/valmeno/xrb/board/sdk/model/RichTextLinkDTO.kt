/*
 * Holds a link entry with content, optional parse result, timestamps, owning card and board, and
 * type.
 */
package cn.valmeno.xrb.board.sdk.model

data class RichTextLinkDTO(
    val id: String,
    var content: String,
    var parserResult: String? = null,
    var gmtCreate: Long = 0L,
    var gmtModify: Long = 0L,
    var cardId: String? = null,
    var kanbanId: String? = null,
    var type: Int = 0
)
