/*
 * Serializable PUT request body applying one buyer company record to every listed order id; the
 * companion constants give the verb and path.
 */
package im.valmeno.xrb.http.operation

import im.valmeno.xrb.http.operation.model.BuyCompanyInfo
import kotlinx.serialization.Serializable

@Serializable
data class BatchBuyCompanyUpdateQ (
    /**
     * 订单id列表
     */
    val orderIds: List<String>,
    /**
     * 购买方信息
     */
    val buyCompanyInfo: BuyCompanyInfo,
) {
    companion object {
        const val METHOD		= "PUT";
        const val URL			= "operation/pay/order/buy/company";
    }
}
