/*
 * Serializable POST body for user/mini/phone/bind: code, encrypt and iv must be given, while
 * adTag, scene and appInviteId fall back to their defaults.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserMiniPhoneBindQ(
    var code: String,
    val encrypt: String,
    val iv: String,
    var adTag: String = "",
    val scene: String = "自由注册",
    val appInviteId: String? = null
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "user/mini/phone/bind"
    }
}
