/*
 * Serializable message body carrying a single string id, sent under command code 2502, version 1.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class NoticeReadMO(val id: String) : AbstractBody() {
    companion object {
        const val CMD = 2502
        const val VER = 1
    }
}
