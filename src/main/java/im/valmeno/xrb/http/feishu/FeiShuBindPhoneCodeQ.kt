/*
 * Request body for the phone-binding code call, with its HTTP method and relative path kept as
 * companion constants.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuBindPhoneCodeQ(
    val openId: String,
    val phone: String,
    val verify: Boolean,
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "feishu/bind/phone/code"
    }
}
