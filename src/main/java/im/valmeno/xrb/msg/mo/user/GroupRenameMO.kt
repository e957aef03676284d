/*
 * Serializable message body pairing a String id with a new name, under command 1102, version 1.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class GroupRenameMO(val id: String, val name: String) : AbstractBody() {
    companion object {
        const val CMD = 1102
        const val VER = 1
    }
}
