/*
 * Serializable GET request for the invite code list, where lastId is optional and defaults to
 * null.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class MultiFunctionInviteCodeListQ(val lastId: String? = null) {
    companion object {
        const val URL = "operation/invite/code/list"
        const val METHOD = "GET"
    }
}
