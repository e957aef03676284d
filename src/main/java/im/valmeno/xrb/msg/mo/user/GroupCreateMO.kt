/*
 * Serializable body for a group-created message, carrying the group's id, name and position; CMD
 * equals CMD_GROUP_CREATE.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * 创建名为“...”的群组成功
 */
@Serializable
data class GroupCreateMO(
    val id: String,
    val name: String,
    val position: Long
) : AbstractBody() {
    companion object {
        const val CMD = 1100
        const val VER = 1
    }
}
