/*
 * Serializable card with nullable title, url, button text and an optional list of content_list
 * entries.
 */
package im.valmeno.xrb.http.valmeno.model.card

import kotlinx.serialization.Serializable

@Serializable
data class message(
    val title:String?,
    val url:String?,
    val button_text:String?,
    val content_list:List<content_list>?,
)
