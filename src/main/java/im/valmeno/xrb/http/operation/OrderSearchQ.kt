/*
 * Serializable order-search query in which page and pageSize are required and every filter (ids,
 * pay-time range, status, platform) defaults to null, so callers set only the filters they need.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

//{
//    "page":0,
//    "pageSize":0,
//    "orderId":"string",
//    "feiShuOrderId":"string",
//    "startPayTime":0,
//    "endPayTime":0,
//    "orderStatus":"string",
//    "platform":"string"
//}

@Serializable
data class OrderSearchQ(
    val page: Int,
    val pageSize: Int,
    val orderId: String? = null,
    val feiShuOrderId: String? = null,
    val startPayTime: Long? = null,
    val endPayTime: Long? = null,
    val orderStatus: String? = null,
    val platform: String? = null
) {
    /**
     * Same GET method as OrderListQ, but a separate search path.
     */
    companion object {
        const val URL = "operation/pay/order/search"
        const val METHOD = "GET"
    }
}
