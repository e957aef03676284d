/*
 * Card module holding markdown text, serialized with tag "markdown" and an optional link.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Markdown(
    val tag: String = "markdown",
    val content: String,
    val href: Href? = null
) : AbstractModule() {

    companion object {
        const val TAG = "markdown"
    }

}
