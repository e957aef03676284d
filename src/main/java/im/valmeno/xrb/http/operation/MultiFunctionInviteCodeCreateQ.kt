/*
 * Request body that carries one invite code to create and is serialized with
 * kotlinx.serialization.
 */
package im.valmeno.xrb.http.operation

import im.valmeno.xrb.http.operation.model.MultiFunctionInviteCode
import kotlinx.serialization.Serializable

@Serializable
data class MultiFunctionInviteCodeCreateQ(val inviteCode: MultiFunctionInviteCode) {
    companion object {
        /**
         * This path is the same as the info request's, so only METHOD tells the two apart.
         */
        const val URL = "operation/invite/code"
        const val METHOD = "POST"
    }
}
