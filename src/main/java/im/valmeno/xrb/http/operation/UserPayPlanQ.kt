/*
 * Pay plan request by account ids, carrying GET method and relative path constants.
 */
package im.valmeno.xrb.http.operation

data class UserPayPlanQ(val accountIds: List<String>) {
    companion object {
        const val METHOD = "GET"
        const val URL = "operation/user/pay/plan"
    }
}
