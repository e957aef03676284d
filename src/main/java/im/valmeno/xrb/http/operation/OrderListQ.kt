/*
 * Serializable paged order-list query; its companion constants give the endpoint path and HTTP
 * method.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

//{
//    "page": 1,
//    "pageSize": 50
//}

@Serializable
data class OrderListQ(
    val page: Int,
    val pageSize: Int
) {
    companion object {
        const val URL = "operation/pay/order/list"
        const val METHOD = "GET"
    }
}
