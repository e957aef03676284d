/*
 * A module-level image with img_key, alt text and an optional title, also serialized with tag
 * "img".
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class ImageLayout(
    val tag: String = TAG,
    val img_key: String, // must
    val alt: Text,
    val title: Text? = null
) : AbstractModule() {
    companion object {
        const val TAG = "img"
    }
}
