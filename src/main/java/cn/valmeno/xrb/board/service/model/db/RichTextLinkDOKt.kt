/*
 * Converts between link models. A network RichTextLink becomes a new RichTextLinkDO, keyed and
 * timestamped the same way as RichTextLinkDO.build. A stored row becomes a RichTextLinkDTO with
 * every field copied across.
 */
@file:JvmName("RichTextLinkDOKt")

package cn.valmeno.xrb.board.service.model.db

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.utils.md5
import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO
import im.valmeno.xrb.http.kanban.RichTextLink

internal fun RichTextLink.toLinkParserDO(): RichTextLinkDO {
    // Both timestamps come from the local clock at conversion time, not from the incoming link.
    val currentTime = AppContext.getCurrentTime().toLong()
    return RichTextLinkDO(
        this.url.md5(),
        this.url,
        this.title,
        currentTime,
        currentTime,
        this.cardId,
        this.kanbanId,
        this.type
    )
}

/**
 * All eight fields are passed by position, so this order must match the RichTextLinkDTO
 * constructor's parameter order.
 */
internal fun RichTextLinkDO.toLinkParserDTO(): RichTextLinkDTO {
    return RichTextLinkDTO(
        this.id,
        this.url,
        this.title,
        this.gmtCreate,
        this.gmtModify,
        this.cardId,
        this.kanbanId,
        this.type
    )
}
