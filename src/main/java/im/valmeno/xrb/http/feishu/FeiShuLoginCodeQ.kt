package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

/**
 * @param code         授权code
 * @param deviceId     设备ID
 * @param adTag        广告标签
 * @param scene        标签来源 渠道英文
 * @param appInviteId  飞书邀请ID
 */
@Serializable
data class FeiShuLoginCodeQ(
    val code: String,
    val deviceId: String? = null,
    var adTag: String = "",
    val scene: String = "自由注册",
    val appInviteId: String? = null,
) {
    /**
     * Sent by POST; kotlinx.serialization omits fields left at their defaults unless
     * encodeDefaults is enabled.
     */
    companion object {
        const val METHOD = "POST"
        const val URL = "feiShu/login/code"
    }
}
