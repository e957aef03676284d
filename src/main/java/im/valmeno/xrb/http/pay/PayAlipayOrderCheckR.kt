package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

/**
 * 查询支付宝订单状态 响应
 *
 * @property status 订单状态
 */
@Serializable
data class PayAlipayOrderCheckR(var status: Int)
