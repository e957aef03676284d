/*
 * Serializable paged query carrying optional client and version, defaulting to page 0 and ten
 * items per page.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class VersionInfoListQ(
    val client: String? = null,
    val version: String? = null,
    val page: Int = 0,
    val pageSize: Int = 10,
){
    /**
     * HTTP method and relative path for sending this query.
     */
    companion object {
        const val METHOD = "GET"
        const val URL = "operation/version/info"
    }
}
