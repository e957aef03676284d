/*
 * Maps an SDK ActivityDTO and an HTTP Activity to the same ActivityVO, so the UI handles both
 * sources alike; the HTTP model's kanbanId and operation fill boardId and operationType.
 */
package cn.valmeno.xrb.board.ui.domain

import cn.valmeno.xrb.board.sdk.model.ActivityDTO

import im.valmeno.xrb.http.kanban.model.Activity

fun ActivityDTO.toActivityVO(): ActivityVO {
    return ActivityVO(
        id = id,
        boardId = boardId,
        cardId = cardId,
        accountId = accountId,
        operationType = operationType,
        gmtCreate = gmtCreate,
        param = param
    )
}

fun Activity.toActivityVO(): ActivityVO {
    return ActivityVO(
        id = id,
        boardId = kanbanId,
        cardId = cardId,
        accountId = accountId,
        operationType = operation,
        gmtCreate = gmtCreate,
        param = param
    )
}
