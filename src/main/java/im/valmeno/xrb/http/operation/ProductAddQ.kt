/*
 * Product request body sent with PUT to the pay product path; unlike the update body, it carries
 * no id.
 */
package im.valmeno.xrb.http.operation

data class ProductAddQ(
    val name: String,
    val planId: String,
    val price: Long,
    val platform: String,
    val orderType: String,
    val discountPrice: Long, //折扣价
    val savedPrice: Long = 0,
    val month: String,
    val tag: String? = null,
    val sort: Int = 0,
    val dingTalkGoods: DingTalkGoods? = null
) {
    companion object {
        /**
         * The update request uses this same path, so only METHOD tells them apart.
         */
        const val URL = "operation/pay/product"
        const val METHOD = "PUT"
    }
}
