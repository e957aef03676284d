/*
 * Exposes KanbanGroupConverter.onGroupRename as a function of a nullable string and a rename
 * message, holding no state beyond the converter.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.KanbanGroupConverter
import im.valmeno.xrb.msg.mo.user.GroupRenameMO

internal class GroupRenameHandler(private val converter: KanbanGroupConverter) : (String?, GroupRenameMO) -> Boolean {
    override fun invoke(p1: String?, p2: GroupRenameMO) = converter.onGroupRename(p1, p2)
}
