/*
 * Describes one paged order search request: the page and pageSize values are required, and the
 * other fields are optional filters.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

/**
 * Every filter defaults to null, so callers name only the filters they use.
 */
@Serializable
data class OrderSearchQ2(
    val page: Int,
    val pageSize: Int,
    val orderId: String? = null,
    val feiShuOrderId: String? = null,
    val startPayTime: Long? = null,
    val endPayTime: Long? = null,
    val orderStatus: String? = null,
    val platform: String? = null,
    val maxMoney: Int? = null,
    val minMoney: Int? = null,
)
