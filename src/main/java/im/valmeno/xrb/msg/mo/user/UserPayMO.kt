/*
 * Serializable message body, registered under command 1004 through @Body, that pairs an account id
 * with an optional pay sync result.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.http.user.UserPaySyncR
import im.valmeno.xrb.msg.annotation.Body
import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Body(cmd = UserPayMO.CMD)
@Serializable
data class UserPayMO(
  var accountId: String = "",
  var userPaySyncR: UserPaySyncR? = null
) : AbstractBody() {
  companion object {
    /**
     * Equals CMD_USER_SELF_PAY.
     */
    const val CMD = 1004
    const val VER = 1
  }
}
