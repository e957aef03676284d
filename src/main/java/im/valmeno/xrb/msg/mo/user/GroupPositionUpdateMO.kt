/*
 * Serializable message body holding a String id and a Long position, under command 1104, version
 * 1.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class GroupPositionUpdateMO(val id: String, val position: Long) : AbstractBody() {
    companion object {
        const val CMD = 1104
        const val VER = 1
    }
}
