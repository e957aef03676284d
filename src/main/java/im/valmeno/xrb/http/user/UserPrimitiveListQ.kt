/*
 * GET query for user/primitive/list with an optional lastId that defaults to null, plus a
 * page-size constant of 50.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserPrimitiveListQ(val lastId: String? = null) {
    companion object {
        const val DEFAULT_PAGE_SIZE = 50

        const val URL = "user/primitive/list"
        const val METHOD = "GET"
    }
}
