/*
 * Carries no fields; its companion only names the GET path of the async admin endpoint.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
class AsyncAppAdminQ {
    companion object {
        const val URL = "feishu/all/app/admin/async"
        const val METHOD: String = "GET"
    }
}
