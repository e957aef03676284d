/*
 * Serializable PUT body for user/notice/token carrying the device type, the device token and an
 * optional channel type.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserNoticeTokenQ(
    //设备类型
    var deviceType: String,
    //设备Token
    var deviceToken: String,
    //渠道类型
    var channelType: String? = null
) {
    companion object {
        const val URL = "user/notice/token"
        const val METHOD = "PUT"
    }
}
