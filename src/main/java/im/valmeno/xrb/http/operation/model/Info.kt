/*
 * Serializable tenant details whose snake_case property names serve unchanged as the serialized
 * keys.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class Info(
    val name: String,
    val display_id: String,
    val tenant_tag: Int,
    val avatar: FeishuTenantAvatar
)
