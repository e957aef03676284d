package im.valmeno.xrb.http.operation

/**
 * 查询支持的权益列表
 *
 * @constructor Create empty Pay promise list
 */
class PayPromiseListQ {

    /**
     * The class holds no fields, so it carries no parameters beyond URL and METHOD.
     */
    companion object {
        const val URL = "operation/pay/promise"
        const val METHOD = "GET"
    }
}
