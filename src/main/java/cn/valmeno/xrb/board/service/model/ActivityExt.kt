/*
 * Converts a network Activity into a database ActivityDO or an ActivityDTO, and converts an
 * ActivityDO into an ActivityDTO. kanbanId maps to boardId and operation maps to operationType.
 */
package cn.valmeno.xrb.board.service.model

import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.board.sdk.model.ActivityDTO
import cn.valmeno.xrb.board.service.model.db.ActivityDO

import im.valmeno.xrb.http.kanban.model.Activity

fun Activity.toActivityDO(): ActivityDO {
    val ado = ActivityDO()
    ado.id = id
    ado.boardId = kanbanId
    ado.cardId = cardId
    ado.accountId = accountId
    ado.operationType = operation
    ado.gmtCreate = gmtCreate
    // The params are copied into a new StringList, so the stored object does not share the network
    // model's list.
    ado.param = StringList()
    ado.param.addAll(param)
    return ado
}

fun Activity.toActivityDTO(): ActivityDTO {
    // param is passed straight through, without the copy that toActivityDO makes.
    return ActivityDTO(
        id,
        kanbanId,
        cardId,
        accountId,
        operation,
        gmtCreate,
        param
    )

}

fun ActivityDO.toActivityDTO(): ActivityDTO {
    return ActivityDTO(
        id,
        boardId,
        cardId,
        accountId,
        operationType,
        gmtCreate,
        param
    )

}
