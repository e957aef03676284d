/*
 * Serializable request holding one id; its companion fixes the DELETE verb and relative path.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class OperationActivityDeleteQ(val id: String) {
    companion object {
        const val METHOD = "DELETE"
        const val URL = "operation/activity/delete"
    }
}
