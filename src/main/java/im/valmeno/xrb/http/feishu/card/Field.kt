/*
 * Card field pairing a text value with a short-layout flag that defaults to false.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Field(
    val is_short: Boolean = false,
    val text: Text
)
