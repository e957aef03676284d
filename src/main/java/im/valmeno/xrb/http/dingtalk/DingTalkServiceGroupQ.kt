/*
 * Request type with no fields; its companion holds the endpoint path and method.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
class DingTalkServiceGroupQ {
    companion object {
        const val URL = "dingtalk/service/group/params"
        const val METHOD = "POST"
    }
}
