/*
 * Serializable body with an account id, a required integer type and an optional main corp id.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.annotation.Body
import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

 /**
  * The annotation reads CMD, so its command code stays equal to the constant below.
  */
 @Body(cmd = UserTypeMO.CMD)
@Serializable
data class UserTypeMO(
        var accountId: String = "",
        val type: Int,
        val mainCorpId: String = ""
) : AbstractBody() {

    companion object {
        const val CMD = 1006
        const val VER = 1
    }
}
