/*
 * Serializable body of open id, phone and auth code, paired with its HTTP method and path.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuBindPhoneQ(
    val openId: String,
    val phone: String,
    val authCode: String
) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "feishu/bind/phone"
    }
}
