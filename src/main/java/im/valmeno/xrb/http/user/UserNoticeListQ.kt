/*
 * Serializable GET query for user/notice/list, made of a required direction and an optional lastId
 * that defaults to null.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserNoticeListQ(
    val direction: Int,
    val lastId: String? = null
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "user/notice/list"
        const val DEFAULT_PAGE_SIZE = 100
    }
}
