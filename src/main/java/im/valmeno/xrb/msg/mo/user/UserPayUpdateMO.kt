/*
 * Serializable message body, registered under command 1003 through @Body, that holds an account id
 * and an optional ticket string.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.annotation.Body
import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Body(cmd = UserPayUpdateMO.CMD)
@Serializable
data class UserPayUpdateMO(
  var accountId: String = "",
  var ticket: String? = null
) : AbstractBody() {
  companion object {
    /**
     * Equals CMD_USER_SELF_PAY_UPDATE.
     */
    const val CMD = 1003
    const val VER = 1
  }
}
