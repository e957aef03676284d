/*
 * Serializable payload that sends one message to a list of users; both fields may be null.
 */
package im.valmeno.xrb.http.valmeno.model.card

import kotlinx.serialization.Serializable

@Serializable
data class BatchCardMessage(
    val to_users: List<String>?,
    val message: message?
    )
