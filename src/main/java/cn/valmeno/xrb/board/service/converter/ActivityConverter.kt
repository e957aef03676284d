/*
 * Turns incoming kanban and card activity messages into events. Each handler copies the message
 * fields into a new ActivityDO, converts it with toActivityDTO, and posts an ActivityEvent2 tagged
 * with the matching command constant on the event bus inherited from BaseConverter.
 */
package cn.valmeno.xrb.board.service.converter

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.board.sdk.event.ActivityEvent2
import cn.valmeno.xrb.board.service.model.db.ActivityDO
import cn.valmeno.xrb.board.service.model.toActivityDTO
import cn.valmeno.xrb.user.sdk.UserService
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_ACTIVITY_CARD_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_ACTIVITY_KANBAN_CREATE
import im.valmeno.xrb.msg.mo.kanban.KBActivityCardCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBActivityKanbanCreateMO

class ActivityConverter(val tag: String) : BaseConverter(tag) {
    private val userService by lazy { ServiceRouter.getService(tag, UserService::class.java) }

    fun handleActivityKanbanCreateMO(key: String?, mo: KBActivityKanbanCreateMO): Boolean {
        val ado = ActivityDO()
        ado.id = mo.id
        ado.boardId = mo.kanbanId
        ado.accountId = mo.accountId
        ado.operationType = mo.operation
        // The creation time comes from the local AppContext clock when the message is handled, not
        // from any field of the message.
        ado.gmtCreate = AppContext.getCurrentTime()
        // A new StringList is assigned before the copy, so the DTO holds its own list of the
        // message's params instead of mo.param itself.
        ado.param = StringList()
        ado.param.addAll(mo.param)
        // 发送看板活动事件
        eventBusService.post(ActivityEvent2(CMD_KB_ACTIVITY_KANBAN_CREATE, ado.toActivityDTO()))
        return true
    }

    /**
     * Works like the kanban handler but also sets cardId. Both handlers return true in every case,
     * whatever key is passed.
     */
    fun handleActivityCardCreateMO(key: String?, mo: KBActivityCardCreateMO): Boolean {
        val ado = ActivityDO()
        ado.id = mo.id
        ado.boardId = mo.kanbanId
        ado.cardId = mo.cardId
        ado.accountId = mo.accountId
        ado.operationType = mo.operation
        ado.gmtCreate = AppContext.getCurrentTime()
        ado.param = StringList()
        ado.param.addAll(mo.param)
        // 发送卡片活动事件
        eventBusService.post(ActivityEvent2(CMD_KB_ACTIVITY_CARD_CREATE, ado.toActivityDTO()))
        return true
    }
}
