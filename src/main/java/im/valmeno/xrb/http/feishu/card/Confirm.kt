/*
 * Confirmation data with a title and a body Text, both required when decoding.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Confirm(
    val title: Text,
    val text: Text
)
