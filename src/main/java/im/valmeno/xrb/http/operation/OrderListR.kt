/*
 * Serializable response holding a list of OrderInfo records and a Long total count.
 */
package im.valmeno.xrb.http.operation

import im.valmeno.xrb.http.operation.model.OrderInfo
import kotlinx.serialization.Serializable

@Serializable
data class OrderListR(
    val resultList: List<OrderInfo>,
    val totalCount: Long,
)
