/*
 * Serializable message body carrying device, account and client strings; its command code comes
 * from the package-level CMD_USER_ONLINE constant (789), version 1.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class OnLineMO(val deviceId: String, val accountId: String, val client: String) : AbstractBody() {
    companion object {
        const val CMD = CMD_USER_ONLINE
        const val VER = 1
    }
}
