/*
 * Serializable body for a PUT that sets one shared status on every listed order.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class BatchOrderStatusUpdateQ(
    val orderIds: List<String>,
    val status: String,
) {
    companion object {
        const val URL = "operation/pay/order/status"
        const val METHOD = "PUT"
    }
}
