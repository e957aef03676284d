/*
 * Serializable request with no fields; its companion constants alone supply the GET path
 * dingtalk/user/type.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
class DingTalkUserTypeQ() {
    companion object {
        const val URL = "dingtalk/user/type"
        const val METHOD = "GET"
    }
}
