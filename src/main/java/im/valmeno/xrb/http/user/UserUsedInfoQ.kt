/*
 * Request class with no fields that only supplies its endpoint path and GET verb through the
 * companion object.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * 获取用户已用情况 请求体
 */
@Serializable
class UserUsedInfoQ {
    companion object {
        const val URL: String = "user/used/info"
        const val METHOD: String = "GET"
    }
}
