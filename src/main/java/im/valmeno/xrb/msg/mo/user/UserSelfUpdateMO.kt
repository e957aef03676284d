/*
 * Serializable message body that carries only an account id, identified by command code 1000 at
 * version 1.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class UserSelfUpdateMO(
    var accountId: String = ""
) : AbstractBody() {
    companion object {
        const val CMD: Int = 1000
        const val VER: Int = 1
    }
}
