package im.valmeno.xrb.http.operation

/**
 * 付费计划返回对象
 *
 * @property list 付费计划列表
 */
data class PayPlanR(val list: List<PayPlay>)
