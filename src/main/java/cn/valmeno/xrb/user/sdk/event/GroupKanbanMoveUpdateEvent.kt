/*
 * Wraps an integer command code with a group kanban move message.
 */
package cn.valmeno.xrb.user.sdk.event

import im.valmeno.xrb.msg.mo.kanban.GroupKanbanMoveUpdateMO

class GroupKanbanMoveUpdateEvent(val cmd: Int, val mo: GroupKanbanMoveUpdateMO)
