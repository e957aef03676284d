/*
 * Serializable image message body holding one image key, extending AbstractContent with an "image"
 * type constant.
 */
package im.valmeno.xrb.http.feishu.model.message

import kotlinx.serialization.Serializable

@Serializable
data class ImageContent(
    val image_key: String
) : AbstractContent() {
    companion object {
        const val MSG_TYPE = "image"
    }
}
