/*
 * Serializable page of ClientVersion entries; hasMore and total are optional and become null when
 * absent.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class VersionInfoListR(val list: List<ClientVersion>, val hasMore: Boolean? = null, val total: Long? = null)
