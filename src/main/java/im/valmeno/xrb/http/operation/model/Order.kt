/*
 * Carries one order's plan, price, payment, status and type fields as a record that
 * kotlinx.serialization can encode and decode.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

/**
 * The buyCompanyInfo default of null lets decoding succeed when input omits that field.
 */
@Serializable
data class Order(
    val id: String,
    val planId: String,
    val planName: String,
    val orderPayPrice: Int,
    val platform: String,
    val payTime: String,
    val buyCompanyInfo: BuyCompanyInfo? = null,
    val orderStatus: String,
    val orderStatusUpdateTime: String,
    val orderStatusLastOperatorId: String,
    val orderType: String
)
