/*
 * Serializable template record nesting a TemplateImage; when decoding, only tagNew may be omitted,
 * and it then defaults to false.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class TemplateClassic(
    var templateId: String,
    var name: String,
    var synopsis: String,
    var description: String,
    var coverUrl: String,
    var image: TemplateImage,
    var modifyTime: Long,
    var tagNew: Boolean = false
)
