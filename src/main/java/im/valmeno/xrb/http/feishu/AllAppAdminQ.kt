/*
 * Serializable query for the paged GET of all app admin info; lastId defaults to null when
 * omitted.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
class AllAppAdminQ(val direction: Int, val lastId: Long? = null) {
    companion object {
        const val URL = "feishu/all/app/admin/info"
        const val METHOD: String = "GET"
        const val DEFAULT_PAGE_SIZE = 500
    }
}
