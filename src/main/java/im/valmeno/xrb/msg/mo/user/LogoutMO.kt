/*
 * Serializable body with a nullable Int code; its CMD equals the top-level CMD_USER_LOGOUT, both
 * 678.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/** 退出登录 */
const val CMD_USER_LOGOUT = 678

@Serializable data class LogoutMO(var code: Int?) : AbstractBody() {
    companion object {
        const val CMD = 678
        const val VER = 1
    }
}
