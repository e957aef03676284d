/*
 * Holds the id and new field values of a pay plan, for an update request.
 */
package im.valmeno.xrb.http.operation

data class PayPlanUpdateQ(
    val id: String,
    val name: String,
    val level: Int,
    val promise: List<String>,
    val feishuPlanId: String? = null,
    val description: String? = null
) {
    companion object {
        const val URL = "operation/pay/plan"
        /**
         * Shares its path with PayPlanAddQ, which uses PUT, so only the method differs.
         */
        const val METHOD = "POST"
    }
}
