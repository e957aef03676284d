/*
 * Serializable avatar record; only avatar_origin is required, and the sized variants default to
 * null.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class FeishuTenantAvatar(
    val avatar_origin: String,
    val avatar_72: String? = null,
    val avatar_240: String? = null,
    val avatar_640: String? = null,
)
