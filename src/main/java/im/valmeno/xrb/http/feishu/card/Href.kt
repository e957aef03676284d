/*
 * Serializable holder for one MultiUrl value, stored under the key urlVal.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Href(
    val urlVal: MultiUrl
)
