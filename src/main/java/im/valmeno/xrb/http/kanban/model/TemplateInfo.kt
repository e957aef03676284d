/*
 * Serializable pairing of a template's name with its TemplateImage, both required when decoding.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class TemplateInfo(
    // 模板名称
    var name: String,
    // 模板图片
    var image: TemplateImage
)
