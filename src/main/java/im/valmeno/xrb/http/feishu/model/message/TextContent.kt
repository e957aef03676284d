/*
 * Serializable plain-text message body holding one text string, extending AbstractContent with a
 * "text" type constant.
 */
package im.valmeno.xrb.http.feishu.model.message

import kotlinx.serialization.Serializable

@Serializable
data class TextContent(val text: String) : AbstractContent() {
    companion object {
        const val MSG_TYPE = "text"
    }
}
