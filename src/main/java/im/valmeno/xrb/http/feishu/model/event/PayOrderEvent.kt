/*
 * Describes an order-paid event as a serializable data class under AbstractEvent, overriding the
 * event type and app id and adding order, pricing, seat and tenant fields whose snake_case names
 * serve as the serialized keys.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

/**
 * Every constructor property lacks a default, so decoding fails when any of these fields is
 * absent.
 */
@Serializable
data class PayOrderEvent(
    override val type: String,
    override val app_id: String,
    /**
     * 订单id
     */
    val order_id: String,
    /**
     * 商品id
     */
    val price_plan_id: String,
    /**
     * 商品类型
     */
    val price_plan_type: String,
    /**
     * 席位数
     */
    val seats: Int,
    /**
     * 购买时长
     */
    val buy_count: Int,
    /**
     * 订单创建时间
     */
    val create_time: String,
    /**
     * 订单支付时间
     */
    val pay_time: String,
    /**
     * 购买类型
     */
    val buy_type: String,
    /**
     * 最初购买的租户订单ID
     */
    val src_order_id: String,
    /**
     * 实付金额
     */
    val order_pay_price: Int,
    /**
     * 租户key
     */
    val tenant_key: String,
) : AbstractEvent() {
    companion object {
        /**
         * A compile-time constant holding this event's type string, so it can be used in when
         * branches and annotation arguments.
         */
        const val TYPE = "order_paid"
    }
}
