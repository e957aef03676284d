/*
 * Serializable GET request that looks up one invite code by its id, on the path used for creation.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class MultiFunctionInviteCodeInfoQ(val id: String) {
    companion object {
        const val URL = "operation/invite/code"
        const val METHOD = "GET"
    }
}
