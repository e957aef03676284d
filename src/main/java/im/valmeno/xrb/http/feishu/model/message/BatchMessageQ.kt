/*
 * Request body for a batch send to URL via METHOD, naming recipients by department, open or user
 * ids, with msg_type taking a MSG_TYPE_* value.
 */
package im.valmeno.xrb.http.feishu.model.message

import im.valmeno.xrb.http.feishu.card.CardStruct
import kotlinx.serialization.Serializable

/**
 * Defaulted null fields are left out of the encoded JSON unless the Json instance sets
 * encodeDefaults.
 */
@Serializable
data class BatchMessageQ(
    val department_ids: List<String>? = null,
    val open_ids: List<String>? = null,
    val user_ids: List<String>? = null,
    val msg_type: String,
    val content: AbstractContent? = null,
    val card: CardStruct? = null,
) {
    companion object {
        /**
         * Fixed endpoint; callers must send the body with METHOD.
         */
        const val URL = "https://open.feishu.cn/open-apis/message/v4/send/"
        const val METHOD = "POST"

        const val MSG_TYPE_TEXT = "text"

        const val MSG_TYPE_POST = "post"

        const val MSG_TYPE_SHARE_CHAT = "share_chat"

        const val MSG_TYPE_IMAGE = "image"

        const val MSG_TYPE_INTERACTIVE = "interactive"
    }
}
