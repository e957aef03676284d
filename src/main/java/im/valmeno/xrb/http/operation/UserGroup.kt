/*
 * Serializable user group definition whose optional filter conditions or explicit user id list may
 * be absent; autoUpdate defaults to false.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class UserGroup(
    val id: String,
    val name: String,
    val description: String? = null,
    val filter: FilterConditions? = null,
    val userIdList: List<String>? = null,
    val autoUpdate: Boolean = false
)
