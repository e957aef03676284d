/*
 * Serializable image URL and size, where every field has a default, so decoding tolerates any
 * omitted field.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class TemplateImage(
    var url: String = "",
    var width: Int = 0,
    var height: Int = 0
)
