/*
 * Serializable request body wrapping one UserGroup; companion constants give its relative endpoint
 * path and HTTP method.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class UserGroupCreateQ(
    val group: UserGroup
) {
    companion object {
        const val URL = "operation/user/group"
        const val METHOD = "POST"
    }
}
