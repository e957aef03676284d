/*
 * Serializable message body with no fields, sent under command code 2504, version 1.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
class NoticeReadAllMO : AbstractBody() {
    companion object {
        const val CMD = 2504
        const val VER = 1
    }
}
