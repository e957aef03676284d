/*
 * Serializable body for a group-deleted message, carrying only the group id; CMD equals
 * CMD_GROUP_DELETE.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class GroupDeleteMO(
    val id: String
) : AbstractBody() {
    companion object {
        const val CMD = 1101
        const val VER = 1
    }
}
