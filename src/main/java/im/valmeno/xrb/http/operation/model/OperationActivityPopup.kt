/*
 * Serializable popup with a background link, width and height; none has a default, so decoding
 * needs all three keys.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class OperationActivityPopup(
    var backgroudUrl: String,
    var width: Long,
    var height: Long,
)
