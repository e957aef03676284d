/*
 * Serializable response whose snake_case property name is the JSON key it decodes.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuBotInfoR(
    val open_id: String
)
