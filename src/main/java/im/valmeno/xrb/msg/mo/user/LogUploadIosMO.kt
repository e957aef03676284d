/*
 * Serializable body with one mutable date string; its command 1300 matches the top-level
 * CMD_LOG_UPLOAD_IOS.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class LogUploadIosMO(var date: String) : AbstractBody() {
    companion object {
        const val CMD = 1300
        const val VER = 1
    }
}
