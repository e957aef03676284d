/*
 * Serializable holder whose only field is a nullable color string.
 */
package im.valmeno.xrb.http.valmeno.model.card

import kotlinx.serialization.Serializable

@Serializable
data class attr(
    val color:String?
)
