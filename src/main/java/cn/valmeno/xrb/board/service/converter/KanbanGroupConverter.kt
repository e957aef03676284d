/*
 * Keeps kanban groups in step with group commands. Each handler loads a KanbanGroupDO through a
 * lazily built KanbanGroupDao, changes it, saves it and posts an event. Create, rename, delete and
 * position updates post a KanbanGroupEvent built through toKanbanGroupDTO. A kanban move posts a
 * GroupMoveKanbanEvent that echoes the ids from mo. Kanbans without a group are kept in a record
 * with id "no_group_id", which is created on demand. Every handler returns false whatever
 * happened.
 */
package cn.valmeno.xrb.board.service.converter

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.board.sdk.event.GroupMoveKanbanEvent
import cn.valmeno.xrb.board.sdk.event.KanbanGroupEvent
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.dao.KanbanGroupDao
import cn.valmeno.xrb.board.service.model.toKanbanGroupDTO
import cn.valmeno.xrb.board.service.model.db.KanbanGroupDO

import im.valmeno.xrb.msg.mo.user.CMD_GROUP_CREATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_DELETE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_RENAME
import im.valmeno.xrb.msg.mo.user.GroupCreateMO
import im.valmeno.xrb.msg.mo.user.GroupDeleteMO
import im.valmeno.xrb.msg.mo.user.GroupMoveKanbanMO
import im.valmeno.xrb.msg.mo.user.GroupPositionUpdateMO
import im.valmeno.xrb.msg.mo.user.GroupRenameMO

class KanbanGroupConverter(tag: String) : BaseConverter(tag) {
    /**
     * The DAO is built on first use from the DBService found for serviceToken, so that service
     * must be reachable before any handler runs.
     */
    private val kanbanGroupDao: KanbanGroupDao by lazy {
        ServiceRouter.getService(serviceToken, DBService::class.java).run {
            return@lazy KanbanGroupDao(dbManager)
        }
    }

    fun onGroupCreate(tag: String?, mo: GroupCreateMO): Boolean {
        val findGroup = kanbanGroupDao.findGroup(mo.id)
        // A duplicate id leaves the stored group untouched and posts nothing.
        if (findGroup != null) {
            return false
        }
        // A new group starts with an empty kanban list and the current time.
        KanbanGroupDO(mo.id, mo.position, mo.name, AppContext.getCurrentTime(), StringList()).run {
            kanbanGroupDao.saveGroup(this)
            postGroupEvent(CMD_GROUP_CREATE, this)
        }
        return false
    }

    fun onGroupDelete(tag: String?, mo: GroupDeleteMO): Boolean {
        val group = kanbanGroupDao.findGroup(mo.id)
        if (group != null) {
            kanbanGroupDao.deleteGroup(group.id)
            postGroupEvent(CMD_GROUP_DELETE, group)
        }
        return false
    }

    fun onGroupRename(tag: String?, mo: GroupRenameMO): Boolean {
        val group = kanbanGroupDao.findGroup(mo.id)
        if (group != null && group.name != mo.name) {
            group.name = mo.name
            kanbanGroupDao.saveGroup(group)
            postGroupEvent(CMD_GROUP_RENAME, group)
        }
        return false
    }

    fun onGroupMoveKanban(tag: String?, mo: GroupMoveKanbanMO): Boolean {
        // When both ids are null or empty, the kanban only has to be listed in the "no_group_id"
        // record. If it is already listed, the list stays as it is, but the group is still saved
        // and the event is still posted.
        if (mo.fromGroupId.isNullOrEmpty() && mo.toGroupId.isNullOrEmpty()) {
            // 当前kanban从未分组移动至未分组
            kanbanGroupDao.findGroup("no_group_id")?.run {
                kanbanIds?.run {
                    if (indexOf(mo.kanbanId) == -1) {
                        // New entries go to the front of the list.
                        add(0, mo.kanbanId)
                        kanbanIds == this
                    }
                } ?: run {
                    kanbanIds = StringList().apply {
                        add(mo.kanbanId)
                    }
                }
                kanbanGroupDao.saveGroup(this)
                postGroupMoveEvent(mo)
            } ?: run {
                // If no ungrouped record exists yet, one is created with position -1, an empty
                // name and time -1, holding only this kanban.
                kanbanGroupDao.saveGroup(KanbanGroupDO("no_group_id", -1, "", -1, StringList().apply {
                    this.add(mo.kanbanId)
                }))
                postGroupMoveEvent(mo)
            }
            return false
        }

        // flag records whether either side changed. The move event is posted only if the kanban
        // was removed from the source or added to the target.
        var flag = false
        // A null or empty fromGroupId means the ungrouped record. Removal happens only when the
        // kanban is listed there.
        val fromKanbanDO = kanbanGroupDao.findGroup(mo.fromGroupId.takeUnless { it.isNullOrEmpty() } ?: "no_group_id")
        val fromKanbanIds = fromKanbanDO?.kanbanIds
        if (fromKanbanDO != null && fromKanbanIds != null && fromKanbanIds.indexOf(mo.kanbanId) != -1) {
            fromKanbanIds.remove(mo.kanbanId)
            kanbanGroupDao.saveGroup(fromKanbanDO)
            flag = true
        }
        (mo.toGroupId.takeUnless { it.isNullOrEmpty() } ?: "no_group_id").run {
            // A missing target is created only for the ungrouped id. An unknown named target is
            // skipped, so nothing is added anywhere.
            val toKanbanDO = kanbanGroupDao.findGroup(this)
                ?: if (this == "no_group_id") KanbanGroupDO(this, -1, "", -1, StringList()) else null
            if (toKanbanDO != null) {
                if (toKanbanDO.kanbanIds == null) {
                    toKanbanDO.kanbanIds = StringList()
                }
                toKanbanDO.kanbanIds?.run {
                    // The target is saved only when the kanban was absent. Example: moving from
                    // "g1" to "g2" when the kanban is listed only in g2 removes nothing, adds
                    // nothing, leaves flag false and posts no event.
                    if (this.indexOf(mo.kanbanId) == -1) {
                        add(0, mo.kanbanId)
                        kanbanGroupDao.saveGroup(toKanbanDO)
                        flag = true
                    }
                }
            }
        }
        if (flag) {
            postGroupMoveEvent(mo)
        }

        return false
    }

    fun onGroupPositionUpdate(tag: String?, mo: GroupPositionUpdateMO): Boolean {
        val group = kanbanGroupDao.findGroup(mo.id)
        if (group != null && group.position != mo.position) {
            group.position = mo.position
            kanbanGroupDao.saveGroup(group)
            postGroupEvent(CMD_GROUP_POSITION_UPDATE, group)
        }
        return false
    }

    /**
     * The event carries the raw ids from mo, so null or empty ids reach listeners unchanged rather
     * than as "no_group_id".
     */
    private fun postGroupMoveEvent(mo: GroupMoveKanbanMO) {
        val event = GroupMoveKanbanEvent(mo.fromGroupId, mo.toGroupId, mo.kanbanId)
        eventBusService.post(event)
    }

    private fun postGroupEvent(code: Int, kanbanGroupDO: KanbanGroupDO) {
        postGroupDtoEvent(code, kanbanGroupDO.toKanbanGroupDTO())
    }

    private fun postGroupDtoEvent(code: Int, kanbanGroupDTO: KanbanGroupDTO) {
        postEvent(KanbanGroupEvent(code, kanbanGroupDTO))
    }

    private fun postEvent(event: KanbanGroupEvent) {
        eventBusService.post(event)
    }
}
