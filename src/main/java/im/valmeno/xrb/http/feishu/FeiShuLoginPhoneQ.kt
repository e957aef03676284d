/*
 * Serializable body of five required strings, paired in its companion with a relative path and the
 * POST method.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuLoginPhoneQ(
    val phone: String,
    val code: String,
    val openId: String,
    val nickName: String,
    val avatarUrl: String
) {
    companion object {
        const val URL = "feiShu/login/phone"
        const val METHOD = "POST"
    }
}
