/*
 * Serializable request holding an optional page number, with constants for its HTTP method and
 * path.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

/**
 * 获取所有拥有的分组（用户级别的）
 */
@Serializable
data class UserGroupListQ(
    val page: Int? = null
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "operation/user/group"
    }
}
