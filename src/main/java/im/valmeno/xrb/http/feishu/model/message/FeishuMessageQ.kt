/*
 * Request body for sending a message, POSTed to URL; content is written by ContentSerializer, and
 * msg_type is interactive unless the caller sets another value.
 */
package im.valmeno.xrb.http.feishu.model.message

import kotlinx.serialization.Serializable

@Serializable
data class FeishuMessageQ(
    val chat_id: String? = null,
    val open_id: String? = null,
    val msg_type: String = "interactive",
    val root_id: String? = null,
    val update_multi: Boolean = false,
    @Serializable(ContentSerializer::class)
    val content: AbstractContent
) {
    companion object {
        const val URL = "https://open.feishu.cn/open-apis/message/v4/send/"
        const val METHOD = "POST"
    }
}
