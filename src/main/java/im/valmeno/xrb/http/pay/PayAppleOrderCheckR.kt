package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

/**
 * 查询苹果订单状态 响应
 *
 * @property status 订单状态
 */
@Serializable
data class PayAppleOrderCheckR(var status: Int)
