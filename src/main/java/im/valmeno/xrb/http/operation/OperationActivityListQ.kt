/*
 * Serializable request carrying a page number, sent with the GET verb and list path from its
 * companion.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class OperationActivityListQ(
    val page: Int,
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "operation/activity/list"
    }
}
