/*
 * Applies drag-to-reorder commands for a user's starred kanbans and for kanbans inside or across
 * groups. Both handlers place the moved id right after toKanbanId, or at the front when toKanbanId
 * is not found. The starred order lives in the account info from UserService, and the group order
 * lives in KanbanGroupDO through a lazily built KanbanGroupDao. Each handler then posts an event
 * carrying mo unchanged and returns false.
 */
package cn.valmeno.xrb.board.service.converter

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.board.service.dao.KanbanGroupDao
import cn.valmeno.xrb.user.sdk.UserService
import cn.valmeno.xrb.user.sdk.event.GroupKanbanMoveUpdateEvent
import cn.valmeno.xrb.user.sdk.event.StarKanbanMoveUpdateEvent

import im.valmeno.xrb.msg.mo.kanban.CMD_GROUP_KANBAN_MOVE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_STAR_KANBAN_MOVE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.GroupKanbanMoveUpdateMO
import im.valmeno.xrb.msg.mo.kanban.StarKanbanMoveUpdateMO

class UserKanbanConverter(tag: String) : BaseConverter(tag) {
    /**
     * Keeps the constructor tag for the lazy UserService lookup, which runs after construction.
     */
    val converterTag = tag

    private val kanbanGroupDao: KanbanGroupDao by lazy {
        ServiceRouter.getService(serviceToken, DBService::class.java).run {
            return@lazy KanbanGroupDao(dbManager)
        }
    }

    private val userService: UserService by lazy {
        ServiceRouter.getService(converterTag, UserService::class.java)
    }

    fun handleStarKanbanMoveUpdateMO(tag: String?, mo: StarKanbanMoveUpdateMO): Boolean {
        // Without account info nothing is saved and no event is posted.
        val dto = userService.obtainMyAccountInfo()
        dto?.apply {
            val idList = starKanbanIds.toMutableList()
            idList.remove(mo.fromKanbanId)
            // Example: with ids [a,b,c], moving a after c first removes a to give [b,c]. c is then
            // at index 1, so a is inserted at 2, giving [b,c,a]. If toKanbanId is absent, the
            // index becomes 0.
            var index = idList.indexOfFirst { it == mo.toKanbanId }
            index = if (index != -1) index + 1 else 0
            idList.add(index, mo.fromKanbanId)
            starKanbanIds = idList
            userService.saveMyAccountInfo(this)
            eventBusService.post(StarKanbanMoveUpdateEvent(CMD_STAR_KANBAN_MOVE_UPDATE, mo))
        }
        return false
    }

    fun handleGroupKanbanMoveUpdateMO(tag: String?, mo: GroupKanbanMoveUpdateMO): Boolean {
        // Only a null toGroupId maps to "no_group_id"; an empty string is looked up as it is.
        val kanbanGroupDO =
            kanbanGroupDao.findGroup(mo.toGroupId ?: "no_group_id")
        kanbanGroupDO?.apply {
            this.kanbanIds?.run {
                // The id is removed from the target only for a move within one group. Example:
                // [x,y,z], moving x after z gives [y,z,x]. For a cross-group move the id is
                // inserted directly and is removed from the source below.
                if (mo.toGroupId == mo.fromGroupId) {
                    this.remove(mo.fromKanbanId)
                }
                var index = this.indexOfFirst { it == mo.toKanbanId }
                index = if (index != -1) index + 1 else 0
                this.add(index, mo.fromKanbanId)
                this@apply.kanbanIds = this
                kanbanGroupDao.saveGroup(this@apply)
            }
            // 移动后,都会保留原有groupId对应的kanbanGroupDO
        }
        // Cross-group moves remove the id from the source record and save it. A missing source
        // record is skipped.
        if (mo.fromGroupId != mo.toGroupId) {
            val oriKanbanGroupDO =
                kanbanGroupDao.findGroup(mo.fromGroupId ?: "no_group_id")
            oriKanbanGroupDO?.apply {
                this.kanbanIds?.remove(mo.fromKanbanId)
                kanbanIds = kanbanIds
                kanbanGroupDao.saveGroup(this)
            }
        }

        // The event is posted even when neither group record was found.
        eventBusService.post(GroupKanbanMoveUpdateEvent(CMD_GROUP_KANBAN_MOVE_UPDATE, mo))
        return false
    }
}
