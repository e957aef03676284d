/*
 * Serializable request body wrapping one activity, sent as a POST to the operation activity path.
 */
package im.valmeno.xrb.http.operation

import im.valmeno.xrb.http.operation.model.OperationActivityVO
import kotlinx.serialization.Serializable

@Serializable
data class OperationActivityCreateQ(
    val activity: OperationActivityVO
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "operation/activity"
    }
}
