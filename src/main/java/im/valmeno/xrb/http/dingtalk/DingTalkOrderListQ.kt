/*
 * The request has no fields; its companion only fixes the relative endpoint path and HTTP verb as
 * compile-time constants.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
class DingTalkOrderListQ {
    companion object {
        const val URL: String = "dingtalk/order/list"

        @Suppress("SpellCheckingInspection")
        const val METHOD: String = "GET"
    }
}
