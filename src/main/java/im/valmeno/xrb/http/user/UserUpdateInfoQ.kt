/*
 * Serializable request body for a PUT to user/info; each field defaults to null when not given.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserUpdateInfoQ(
    var name: String? = null,//昵称
    var banliNumber:String?=null,
    var avatar:String?=null,// 头像地址
) {
    companion object {
        const val METHOD ="PUT"
        const val URL = "user/info"
    }
}
