/*
 * Serializable request holding one id, sent with the GET verb and path its companion defines.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class OperationActivityInfoQ(val id: String) {

    companion object {
        const val METHOD = "GET"
        const val URL = "operation/activity"
    }
}
