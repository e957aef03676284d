/*
 * Serializable response with a numeric type; mainCorpId defaults to null, so a payload without it
 * still decodes.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class DingTalkUserTypeR(
    val type: Int,
    val mainCorpId: String? = null
)
