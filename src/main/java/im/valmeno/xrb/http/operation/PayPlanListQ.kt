package im.valmeno.xrb.http.operation

/**
 * 查询付费计划集合
 *
 * @constructor Create empty Pay plan list q
 */
class PayPlanListQ {

    /**
     * The class holds no fields, so it carries no parameters beyond URL and METHOD.
     */
    companion object {
        const val URL = "operation/pay/plan/list"
        const val METHOD = "GET"
    }
}
