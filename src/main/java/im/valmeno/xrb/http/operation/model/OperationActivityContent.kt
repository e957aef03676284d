/*
 * Serializable activity payload of text, links and an optional popup; every property defaults to
 * null, so absent keys still decode.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class OperationActivityContent(
    var content: String? = null,
    var bannerPopup: String? = null,
    var pageUrl: String? = null,
    var bannerUrl: String? = null,
    var popup: OperationActivityPopup? = null,
)
