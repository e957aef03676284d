/*
 * Serializable request carrying an id and an expiredTime string, sent by PUT to
 * operation/invite/code.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMultiFunctionInviteCodeQ(
    val id: String,
    val expiredTime: String,
) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "operation/invite/code"
    }
}
