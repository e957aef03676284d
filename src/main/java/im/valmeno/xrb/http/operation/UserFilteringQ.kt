/*
 * Serializable GET query for operation/user/search; filter and page both default to null, so
 * callers may omit either.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class UserFilteringQ(
    val filter: FilterConditions? = null,
    val page: Int? = null
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "operation/user/search"
    }
}
