/*
 * Serializable message body holding only an account id, which defaults to empty, bound to command
 * 1005, version 1.
 */
package im.valmeno.xrb.msg.mo.user

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

/**
 * @description 用户微信信息的更新接口
 */
@Serializable
data class UserSelfWeiXinUpdateMO(
    var accountId: String = ""
) : AbstractBody(){
    companion object {
        const val CMD = 1005
        const val VER = 1
    }
}
