/*
 * Scope name and grant status; snake_case names become serialized keys.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class ScopeInfo(
    val scope_name: String,
    val grant_status: Int
)
