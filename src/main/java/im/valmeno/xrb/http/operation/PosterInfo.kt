/*
 * Serializable poster record: a required URL plus an optional image key defaulting to null.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class PosterInfo(
    val image_key: String? = null,
    val posterUrl: String,
)
