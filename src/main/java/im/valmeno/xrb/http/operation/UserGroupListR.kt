/*
 * Serializable response pairing a list of UserGroup entries with a total count.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class UserGroupListR(
    val list: List<UserGroup>,
    val total: Long
)
