/*
 * Serializable GET query to console/user/info that lists accountIds, so several users' info is
 * requested in one call.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * 批量用户信息查询请求
 */
@Serializable
data class ConsoleUserInfoQ(
    var accountIds: List<String>,// accountId 集合

) {
    companion object {
        const val METHOD = "GET"
        const val URL = "console/user/info"
    }
}
