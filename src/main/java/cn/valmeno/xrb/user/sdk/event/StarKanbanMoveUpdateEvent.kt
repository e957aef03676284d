/*
 * Wraps an integer command code with a star kanban move message.
 */
package cn.valmeno.xrb.user.sdk.event

import im.valmeno.xrb.msg.mo.kanban.StarKanbanMoveUpdateMO

class StarKanbanMoveUpdateEvent(val cmd: Int, val mo: StarKanbanMoveUpdateMO)
