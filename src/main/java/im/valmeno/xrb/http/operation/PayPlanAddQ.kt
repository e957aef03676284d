package im.valmeno.xrb.http.operation

/**
 * 添加付费计划
 *
 * @property name 计划名称
 * @property level 级别
 * @property promise 权益列表
 * @property feishuPlanId 飞书计划id
 * @property description 描述
 */
data class PayPlanAddQ(
    val name: String,
    val level: Int,
    val promise: List<String>,
    val feishuPlanId: String? = null,
    val description: String? = null
) {

    companion object {
        const val URL = "operation/pay/plan"
        /**
         * Same path as PayPlanUpdateQ; only PUT, not POST, marks this as a create.
         */
        const val METHOD = "PUT"
    }

}
