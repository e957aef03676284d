/*
 * Serializable text block whose tag defaults to plain text.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

/**
 *  文件名：Text
 */
@Serializable
data class Text(
    val tag: String = TAG_PLAIN_TEXT,
    val content: String,
    val lines: Int? = null
) {

    companion object {
        /**
         * Alternative value for tag, selecting the lark_md format.
         */
        const val TAG_LARK_MD = "lark_md"
        const val TAG_PLAIN_TEXT = "plain_text"
    }
}
