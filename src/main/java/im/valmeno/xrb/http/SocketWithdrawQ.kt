/*
 * Serializable request to withdraw the message identified by id.
 */
package im.valmeno.xrb.http

import kotlinx.serialization.Serializable

/**
 * 消息撤回请求
 */
@Serializable
data class SocketWithdrawQ(
    var id: String
) {
    /**
     * These constants live in the companion, so neither is serialized along with id.
     */
    companion object {
        const val METHOD = "PUT"
        const val URL = "socket/withdraw"
    }
}
