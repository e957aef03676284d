/*
 * Serializable option pairing optional text with a value, which defaults to empty, and optional
 * url or multi_url links.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Option(
    val text: Text? = null,
    val value: String = "",
    val url: String? = "",
    val multi_url: MultiUrl? = null
)
