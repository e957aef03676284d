/*
 * Serializable body of an interactive card request in which only token is required; action is
 * @Contextual, so decoding it needs a contextual serializer for Any registered with the Json
 * instance.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * 互动卡片
 *
 */
@Serializable
data class FeiShuInteractiveQ(
    //发出时间（Unix 时间戳）
    val ts: String? = null,
    //消息唯一标识
    val uuid: String? = null,
    //验证令牌
    val token: String,
    //事件类型
    val type: String? = null,
    //验证使用
    val challenge: String? = null,
    //消息接收者的 Open ID
    val open_id: String? = null,
    //互动卡片消息的唯一标识
    val open_message_id: String? = null,
    //互动卡片所在的企业标识
    val tenant_key: String? = null,
    //自定义数据块
    @Contextual
    val action: Any? = null
) {
    companion object {
        const val URL = "feishu/interactive"
        /**
         * Candidate values of type: verification requests versus event callbacks.
         */
        const val TYPE_VERIFICATION = "url_verification"
        const val TYPE_CALLBACK = "event_callback"
    }
}
