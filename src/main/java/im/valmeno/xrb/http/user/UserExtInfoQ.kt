/*
 * Fieldless serializable request; its companion constants supply the GET verb and user/ext/info
 * path.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * 用户最近打开看板以及没有分组的看板
 */
@Serializable
class UserExtInfoQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "user/ext/info"
    }
}
