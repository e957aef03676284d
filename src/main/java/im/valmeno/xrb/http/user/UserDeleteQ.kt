/*
 * Request body for DELETE on user, carrying an auth code plus the stated deletion reason.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserDeleteQ(
    val authCode: String,
    /**
     * 何原因删除
     */
    var why: String,
) {
    companion object {
        const val METHOD = "DELETE"
        const val URL = "user"
    }
}
