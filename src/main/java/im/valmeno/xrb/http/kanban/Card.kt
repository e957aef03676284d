/*
 * Maps interconnection requests to relation message objects and defines card archive-state filter
 * codes.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.msg.mo.kanban.CardRelationMO

/**
 * Passes fields positionally, so their order must match the CardRelationMO constructor parameters.
 */
fun CardInterconnectionQ.toCardRelationMO(): CardRelationMO {
    return CardRelationMO(
        this.kanbanId,
        this.cardId,
        this.relationId,
        this.relationType,
        this.relationName,
        this.position
    )
}

// 卡片归档状态
const val ALL_CARD = 0  // 全部卡片
const val UNARCHIVE_CARD = 1  // 未归档卡片
const val ARCHIVE_CARD = 2  // 已归档卡片
const val AISLE_CARD = 3
