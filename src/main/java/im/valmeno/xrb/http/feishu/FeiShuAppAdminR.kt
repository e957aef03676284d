/*
 * Serializable response; admin defaults to null, so decoding succeeds when that field is absent.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuAppAdminR(
    val admin: FeiShuAppAdminUser? = null
)
