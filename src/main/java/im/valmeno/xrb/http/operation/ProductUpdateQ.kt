/*
 * Same product fields as the PUT add body, plus an id naming the product, sent with POST to the
 * same path.
 */
package im.valmeno.xrb.http.operation

data class ProductUpdateQ(
    val id: String,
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
        const val URL = "operation/pay/product"
        /**
         * POST here versus PUT in ProductAddQ is what separates update from add on the shared
         * path.
         */
        const val METHOD = "POST"
    }
}
