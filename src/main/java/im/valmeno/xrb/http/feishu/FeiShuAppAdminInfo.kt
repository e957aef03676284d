/*
 * Serializable admin identity whose three optional ids default to null when absent.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuAppAdminInfo(
    val open_id: String? = null,
    var union_id: String? = null,
    var user_id: String? = null
)
