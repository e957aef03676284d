/*
 * Serializable request holding one id; its companion fixes the PUT verb and start path.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class OperationActivityStartQ(val id: String) {

    companion object {
        const val METHOD = "PUT"
        const val URL = "operation/activity/start"
    }
}
