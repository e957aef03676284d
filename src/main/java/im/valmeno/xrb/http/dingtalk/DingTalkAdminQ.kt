/*
 * Holds only the HTTP method and relative path, as compile-time constants.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
class DingTalkAdminQ{
    companion object{
        const val METHOD = "GET"
        const val URL = "dingtalk/user/admin/list"
    }
}
