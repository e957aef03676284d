/*
 * Serializable response that wraps a list of APS values.
 */
package im.valmeno.xrb.http

import kotlinx.serialization.Serializable

@Serializable
data class ApnsR(
    var list: List<APS>,
)
