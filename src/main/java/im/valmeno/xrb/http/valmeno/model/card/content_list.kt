/*
 * Serializable entry pairing nullable text with a nullable attr that carries the color.
 */
package im.valmeno.xrb.http.valmeno.model.card

import kotlinx.serialization.Serializable

@Serializable
data class content_list(
    val text:String?,
    val attr:attr?
)
