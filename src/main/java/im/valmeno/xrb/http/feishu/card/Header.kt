/*
 * Card header holding only a title text, with no default values.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Header(
    val title: Text
)
