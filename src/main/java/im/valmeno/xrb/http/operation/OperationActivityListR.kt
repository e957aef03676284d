/*
 * Serializable list response pairing the returned activities with a separate Long total.
 */
package im.valmeno.xrb.http.operation

import im.valmeno.xrb.http.operation.model.OperationActivity
import kotlinx.serialization.Serializable

@Serializable
data class OperationActivityListR(
    val list: List<OperationActivity>,
    val total: Long,
)
