/*
 * Result of a batch send: a required message id plus three optional id lists, each null when
 * absent.
 */
package im.valmeno.xrb.http.feishu.model.message

import kotlinx.serialization.Serializable

@Serializable
data class BatchMessageData(
    val message_id: String,
    val invalid_department_ids: List<String>? = null,
    val invalid_open_ids: List<String>? = null,
    val invalid_user_ids: List<String>? = null
)
