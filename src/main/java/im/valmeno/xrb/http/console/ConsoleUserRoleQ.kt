/*
 * Serializable PUT body to console/user/role, pairing a single Int role with a list of phone
 * numbers.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

/**
 * 按手机号设置用户角色请求
 */
@Serializable
data class ConsoleUserRoleQ(
    val phones: List<String>,
    val role: Int,
) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "console/user/role"
    }
}
