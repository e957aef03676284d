/*
 * Describes an image card element by its img_key and alt text, serialized with tag "img".
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Image(
    val tag: String = TAG,
    val img_key: String, // must
    val alt: Text
) : AbstractElement() {
    companion object {
        const val TAG = "img"
    }
}
