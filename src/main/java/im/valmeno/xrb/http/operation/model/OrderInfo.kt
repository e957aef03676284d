package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

/**
 * Under default Json settings, only buyCompanyInfo may be absent when decoding; every other key
 * must appear, though the nullable ones may hold null.
 */
@Serializable
data class OrderInfo(
    val id: String,//订单ID
    val feishuId: String,//授权订单购买者ID
    val planId: String,//在售商品计划ID
    val planName: String,//在售商品计划名称
    val orderPayPrice: Long,//支付金额
    val platform: String,//平台
    val payTime: String,//付款时间
    val buyCompanyInfo: BuyCompanyInfo? = null, //购买公司信息
    val orderStatus: String,//订单状态
    val orderStatusUpdateTime: String,//订单状态变化时间
    val orderStatusLastOperatorId: String,//订单状态最近操作人ID
    val orderStatusLastOperatorName: String,//订单状态最近操作人姓名
    val orderType: String,//订单类型
    val tenantKey: String?,//租户Key
    val payPlatform: String?,//付款平台
    val aid: String?,//应用ID
    val payStatus: String?,//支付状态
)
