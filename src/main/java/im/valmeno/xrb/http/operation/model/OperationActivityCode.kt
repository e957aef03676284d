/*
 * Serializable record pairing a required url and optional feiShuUrl with integer frame values.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class OperationActivityCode(
    var url: String,
    var feiShuUrl: String? = null,
    var frame: List<Int>
)
