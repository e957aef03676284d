/*
 * Serializable payload that sends one message to a single user; both fields may be null.
 */
package im.valmeno.xrb.http.valmeno.model.card

import kotlinx.serialization.Serializable

@Serializable
data class CardMessage(
    val to_user: String?,
    val message: message?
)
