/*
 * Serializable record whose only field is one message identifier string.
 */
package im.valmeno.xrb.http.feishu.model.message

import kotlinx.serialization.Serializable

@Serializable
data class MessageData(val message_id: String)
