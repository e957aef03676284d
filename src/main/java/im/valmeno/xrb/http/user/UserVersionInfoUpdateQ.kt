/*
 * Carries one read flag, sent by PUT to user/version/info, the same path UserVersionInfoQ fetches
 * with GET.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * name UserVersionInfoUpdateQ
 *
 *
 * description 修改用户读取版本
 *
 */
@Serializable
data class UserVersionInfoUpdateQ(
    val read: Boolean,
) {
    companion object {
        const val METHOD = "PUT"
        const val URL = "user/version/info";
    }
}
