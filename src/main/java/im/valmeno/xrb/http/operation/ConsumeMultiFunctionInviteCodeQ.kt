/*
 * Serializable POST body naming one invite code, by id, for the server to consume.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class ConsumeMultiFunctionInviteCodeQ(
    val id: String
) {
    companion object {
        const val URL = "operation/invite/code/consume"
        const val METHOD = "POST"
    }
}
